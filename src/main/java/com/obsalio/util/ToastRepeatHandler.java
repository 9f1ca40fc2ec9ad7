/*
 * On any message, keeps a toast on screen for durationMs by showing it again every 3 seconds from
 * a new Timer, then cancels both the toast and the Timer.
 */
package com.obsalio.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.Timer;

final class ToastRepeatHandler extends Handler
{
    private final int durationMs;
    private final Toast toast;

    ToastRepeatHandler(Looper looper, int durationMs, Toast toast)
    {
        super(looper);
        this.durationMs = durationMs;
        this.toast = toast;
    }

    public final void handleMessage(Message msg)
    {
        Timer timer = new Timer();
        // With durationMs 10000, the toast is shown at 0, 3000, 6000 and 9000 ms.
        timer.schedule(new ToastRepeatTask(this, this.toast), 0L, 3000L);
        // 同一个 Timer 结束时取消, 不留下线程
        timer.schedule(new ToastCancelTask(this, this.toast, timer), this.durationMs);
    }
}
