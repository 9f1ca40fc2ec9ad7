/*
 * Custom view that draws one dashed line through its middle. The line is vertical through the
 * horizontal center when the lineText attribute is "vertical", and horizontal through the vertical
 * center otherwise. The dashes are 6 px long with 6 px gaps, and the color comes from the
 * lineColor attribute, black by default.
 */
package com.obsalio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.obsalio.util.R;

/**
 * 分割线
 */
public class DashedLine extends View
{

    private Paint paint;
    private int color;
    private String orientation;
    private Path path;
    private PathEffect pathEffect;

    public DashedLine(Context context)
    {
        this(context, null);
    }

    public DashedLine(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.StyleableIds.lineAttrs);
        // A missing attribute yields null, which onDraw treats as horizontal.
        orientation = arr.getString(R.StyleableIds.lineAttrsLineText);
        color = arr.getColor(R.StyleableIds.lineAttrsLineColor, Color.BLACK);

        paint = new Paint();
        path = new Path();

        // Stroke style makes drawPath trace the line instead of filling the path.
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(color);
        paint.setAntiAlias(true);

        // 设置画笔的画线的样式： 线段和间隙交替出现
        pathEffect = new DashPathEffect(new float[] { 6, 6, 6, 6 }, 1);

        // recycle hands the TypedArray back for reuse, so it must come after the last read from
        // it.
        arr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // 每次按当前尺寸重画
        path.reset();
        // Example: a 200 by 4 view with no orientation gets a line from (0, 2) to (200, 2).
        if ("vertical".equals(orientation))
        {
            path.moveTo(getWidth() / 2.0F, 0);
            path.lineTo(getWidth() / 2.0F, getHeight());
        } else
        {
            path.moveTo(0, getHeight() / 2.0F);
            path.lineTo(getWidth(), getHeight() / 2.0F);
        }
        // 绘制画笔

        paint.setPathEffect(pathEffect);
        canvas.drawPath(path, paint);
    }
}
