/*
 * Handler on the given looper that shows its fixed text as a short toast through floatView's
 * context on message 1; other codes are ignored, and each toast needs its own sent message.
 */
package com.obsalio.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsalio.util.Util;

/**
 * 在给定线程上显示一条短提示（消息 1）。
 */
final class ToastHandler extends Handler
{
    final FloatView floatView;
    private final String text;

    ToastHandler(FloatView floatView, Looper looper, String text)
    {
        super(looper);
        this.floatView = floatView;
        this.text = text;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 1)
        {
            Util.showToastShort(floatView.context, text);
        }
    }
}
