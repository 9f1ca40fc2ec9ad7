/*
 * Single-line text that scrolls without end: a repeat limit of -1 means unlimited, and the
 * override below makes TextView run the marquee without real focus.
 */
package com.obsalio.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行滚动的公告文字：始终当作有焦点，不用点击也一直滚动。
 */
public class MarqueeTextView extends TextView
{

    public MarqueeTextView(Context context)
    {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused()
    {
        return true;
    }
}
