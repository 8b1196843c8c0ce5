/*
 * Draws a round progress ring. A full circle in the unreached color sits under an arc in the
 * reached color that starts at the bottom and sweeps clockwise by the progress fraction, with the
 * percentage centred inside. onMeasure forces a square size and recomputes radius and strokeInset,
 * and onDraw relies on both, so drawing depends on a measure pass having run first.
 */
package com.brilaza.systemjx.mvvm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.resources.StyleableIds;

import app.dialog.BaseProgressBar;

public class RoundProgressBarWidthProgress extends BaseProgressBar {
    private int strokeInset;//测量描边占用的空间，不然描边可能会被裁剪
    /**
     * Starts at 30dp and may be replaced by the styled attribute. It is recomputed on every
     * measure to fit the final size.
     */
    private int radius = dp2px(30); //半径

    public RoundProgressBarWidthProgress(Context context, AttributeSet attrs) {
       this(context,attrs,0);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        String text = getProgress() + "%";
        if (getProgress() == 0) {
            text = "-/-";
        }
        float tWidth = paint.measureText(text);
        float dt = (paint.descent() + paint.ascent() )/2;//文字居中
        canvas.save();
        canvas.translate(getPaddingLeft()+strokeInset/2, getPaddingTop()+strokeInset/2);//由于画圆默认中心是 0,0;所以调整到中心去
        paint.setStyle(Paint.Style.STROKE);
        // 画最外层的大圆环
        paint.setColor(unreachedColor);//画笔颜色
        paint.setStrokeWidth(unreachedStrokeWidth); //画笔宽度
        canvas.drawCircle(radius, radius, radius, paint); //画圆：中心x,y,半径,画笔Paint
        // 画进度百分比
        paint.setColor(reachedColor);
        paint.setStrokeWidth(reachedStrokeWidth/2);
        // Example: progress 25 of max 100 gives 90 degrees. The arc starts at 90, the bottom of
        // the circle, and sweeps clockwise.
        float sweepAngle = getProgress() * 1.0f / getMax() * 360;
        canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), 90, sweepAngle, false, paint);//用于创建圆弧:包含圆弧的矩形范围即左上角和右下角坐标，圆弧的起始角度和扫过角度，是否使用中心。

        //画进度文字(显示到中心)
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, radius - tWidth/2, radius - dt, paint);
        canvas.restore();//恢复translate前的画布状态
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = strokeInset = Math.max(reachedStrokeWidth, unreachedStrokeWidth);
        int normalSize = radius * 2 + max + getPaddingLeft() + getPaddingRight();
        // Example: radius 90, strokes 4 and 10, no padding gives normalSize 190. If both specs
        // allow that size, min is 190 and radius stays (190 - 10) / 2 = 90.
        int heightSize = resolveSize(normalSize,widthMeasureSpec);//高宽一致
        int widthSize = resolveSize(normalSize,heightMeasureSpec);
        int min = Math.min(heightSize, widthSize);
        radius = (min - getPaddingLeft() - getPaddingRight() - strokeInset )/2;//半径缩小，除去内边距和描边
        this.setMeasuredDimension(min, min);//重设大小
    }

    public RoundProgressBarWidthProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Example: an unreached width of 4 gives 10 here, and onDraw halves it to 5 when it
        // strokes the arc.
        reachedStrokeWidth = (int) (unreachedStrokeWidth * 2.5f);//进度圆弧的描边宽度

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.RoundProgressBarWidthProgress);
        radius = (int) ta.getDimension(0, radius);//dimension为半径
        ta.recycle();
        paint.setStyle(Paint.Style.STROKE); //描边
        paint.setAntiAlias(true); //设置抗锯齿
        paint.setDither(true); //设置画笔抖动
        paint.setStrokeCap(Paint.Cap.ROUND); //创建圆角
    }

}
