/*
 * TimerTask that posts message 101 to floatView.handler while auto-hide is pending;
 * FloatMessageHandler checks the flag again when it handles the message.
 */
package com.obsalio.widget;

import java.util.TimerTask;

/**
 * 每 3 秒检查一次，悬浮球等待自动隐藏时发出隐藏消息。
 */
final class PollTask extends TimerTask
{
    private static final int MSG_HIDE = 101;

    final FloatView floatView;

    PollTask(FloatView floatView)
    {
        this.floatView = floatView;
    }

    @Override
    public void run()
    {
        if (floatView.autoHidePending)
        {
            floatView.handler.sendEmptyMessage(MSG_HIDE);
        }
    }
}
