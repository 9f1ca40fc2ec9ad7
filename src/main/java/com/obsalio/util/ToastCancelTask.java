/*
 * Timer task that ends a repeated toast. It hides the toast and cancels the given Timer, which
 * also discards the repeat task scheduled on that Timer.
 */
package com.obsalio.util;

import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

final class ToastCancelTask extends TimerTask
{
    final ToastRepeatHandler owner;
    private final Toast toast;
    private final Timer timer;

    ToastCancelTask(ToastRepeatHandler owner, Toast toast, Timer timer)
    {
        this.owner = owner;
        this.toast = toast;
        this.timer = timer;
    }

    public final void run()
    {
        this.toast.cancel();
        this.timer.cancel();
    }
}
