/*
 * Reacts to two message codes for the floating ball: 100 marks it active and re-docks it on its
 * current side, and 101 turns it into a half-transparent edge icon when auto-hide is pending.
 * PollTask sends 101, so both classes must keep the same value.
 */
package com.obsalio.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obsalio.util.R;

/**
 * 悬浮球消息：100 显示时按停靠边排好菜单；101 自动隐藏，菜单收起时把球换成贴边的半球并变淡。
 */
final class FloatMessageHandler implements Handler.Callback
{
    private static final int MSG_SHOW = 100;
    private static final int MSG_HIDE = 101;

    final FloatView floatView;

    FloatMessageHandler(FloatView floatView)
    {
        this.floatView = floatView;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_SHOW:
                floatView.active = true;
                floatView.dock(floatView.docked);
                break;
            case MSG_HIDE:
                // 菜单打开时不隐藏，下一次轮询再试
                if (floatView.getWindowToken() == null || !floatView.autoHidePending
                        || floatView.menuPanel.getVisibility() == View.VISIBLE)
                {
                    break;
                }
                // Clearing the flag first stops PollTask from sending 101 again until something
                // sets it.
                floatView.autoHidePending = false;
                floatView.active = false;
                // The icon follows the docked side: the right-side icon when docked is true, the
                // left one otherwise.
                floatView.handleIcon.setImageResource(floatView.docked ? R.DrawableIds.floatmenuIconRight : R.DrawableIds.floatmenuIconLeft);
                floatView.layoutParams.alpha = 0.5f;
                floatView.windowManager.updateViewLayout(floatView, floatView.layoutParams);
                break;
        }
        // Returns true for every code, so unknown codes are consumed without action.
        return true;
    }
}
