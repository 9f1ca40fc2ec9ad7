/*
 * Shows a short toast with a fixed text at the center of the screen whenever any message reaches
 * this handler, on the thread of the looper it was built with. The message's contents are ignored.
 */
package com.obsalio.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

final class CenterShortToastHandler extends Handler
{
    private final Context context;
    private final String message;

    CenterShortToastHandler(Looper looper, Context context, String message)
    {
        super(looper);
        this.context = context;
        this.message = message;
    }

    public final void handleMessage(Message msg)
    {
        Toast toast = Toast.makeText(this.context, this.message, Toast.LENGTH_SHORT);
        // Offsets of 0, 0 keep the toast exactly at the center.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
