/*
 * Plain holder of one menu item's look, read by SwipeRow when it builds a row. The width in pixels
 * also adds to how far the row can swipe; an icon of 0 or a null title means that part is not
 * drawn.
 */
package com.obsalio.widget.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑出菜单的一个条目：背景、宽度（像素），文字或图标。
 */
public class SwipeMenuItem
{
    private final Context context;
    private Drawable background;
    private int width;
    private String title;
    /**
     * 0 keeps the TextView's default size, since SwipeRow applies only sizes above 0.
     */
    private int titleSize;
    /**
     * Defaults to 0, which SwipeRow passes straight to setTextColor, giving transparent text when
     * left unset.
     */
    private int titleColor;
    /**
     * A drawable resource id; 0 means no icon.
     */
    private int icon;

    public SwipeMenuItem(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    public Drawable getBackground()
    {
        return background;
    }

    public void setBackground(Drawable background)
    {
        this.background = background;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getTitleSize()
    {
        return titleSize;
    }

    /**
     * @param titleSize 文字大小（sp）
     */
    public void setTitleSize(int titleSize)
    {
        this.titleSize = titleSize;
    }

    public int getTitleColor()
    {
        return titleColor;
    }

    public void setTitleColor(int titleColor)
    {
        this.titleColor = titleColor;
    }

    public int getIcon()
    {
        return icon;
    }

    public void setIcon(int icon)
    {
        this.icon = icon;
    }
}
