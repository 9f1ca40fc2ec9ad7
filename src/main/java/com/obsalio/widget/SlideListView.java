package com.obsalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 可左滑的列表：行向左滑动露出行尾的按钮（行布局最后一个子 View，放在行宽之外）。
 * 有行滑开时点击只把它收回，不算点击条目。
 */
public class SlideListView extends ListView
{
    private final int touchSlop;
    private float downX, downY;
    private View touchRow;
    private View openRow;
    private int startScrollX;
    private boolean sliding;
    private boolean allowItemClick = true;

    public SlideListView(Context context)
    {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isAllowItemClick()
    {
        return allowItemClick;
    }

    /**
     * 收回滑开的行
     */
    public void turnNormal()
    {
        if (openRow != null)
        {
            openRow.scrollTo(0, 0);
            openRow = null;
        }
        allowItemClick = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                int position = pointToPosition((int) downX, (int) downY);
                touchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                allowItemClick = openRow == null;
                if (openRow != null && openRow != touchRow)
                {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                startScrollX = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                float dx = ev.getX() - downX;
                if (!sliding && slideWidth(touchRow) > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY))
                {
                    sliding = true;
                    allowItemClick = false;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding)
                {
                    int x = (int) (startScrollX - dx);
                    touchRow.scrollTo(Math.max(0, Math.min(x, slideWidth(touchRow))), 0);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                if (sliding)
                {
                    sliding = false;
                    if (touchRow.getScrollX() > slideWidth(touchRow) / 2)
                    {
                        touchRow.scrollTo(slideWidth(touchRow), 0);
                        openRow = touchRow;
                    } else
                    {
                        touchRow.scrollTo(0, 0);
                        openRow = null;
                    }
                    return true;
                }
                if (openRow != null)
                {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private static int slideWidth(View row)
    {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1)
        {
            ViewGroup group = (ViewGroup) row;
            return group.getChildAt(group.getChildCount() - 1).getWidth();
        }
        return 0;
    }
}
