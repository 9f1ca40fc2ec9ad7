/*
 * Timer task that shows its toast each time the timer runs it; ToastRepeatHandler schedules it
 * every 3 seconds.
 */
package com.obsalio.util;

import android.widget.Toast;

import java.util.TimerTask;

final class ToastRepeatTask extends TimerTask
{
    final ToastRepeatHandler owner;
    private final Toast toast;

    ToastRepeatTask(ToastRepeatHandler owner, Toast toast)
    {
        this.owner = owner;
        this.toast = toast;
    }

    public final void run()
    {
        this.toast.show();
    }
}
