/*
 * Plain ListView with two fixed answers, so callers can call either without checks:
 * isAllowItemClick is always true and turnNormal does nothing.
 */
package com.obsalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 切换账号界面的列表：没有行滑开，点击总算作点击条目。
 */
public class SlideListView extends ListView
{
    public SlideListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public boolean isAllowItemClick()
    {
        return true;
    }

    /**
     * 收回滑开的行：没有行会滑开，无需收回
     */
    public void turnNormal()
    {
    }
}
