/*
 * Draws a horizontal progress bar whose percentage label travels along it: a reached-color line up
 * to the current fraction, the text, then an unreached-color line to the end. Sizes and colors
 * start from field defaults and are overridden by styled attributes in the constructor. onMeasure
 * sets barWidth, which onDraw needs to place every part, and measureHeight fits the view to the
 * taller of the bars and the text.
 */
package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import app.resources.StyleableIds;

/**
 * the progress bar has some text to draw
 */
public class TextProgressBar extends ProgressBar {
    protected Paint paint;
    /**
     * Defaults used when the styled attribute is absent; sizes are converted here from sp or dp to
     * pixels for the current display.
     */
    protected int textSize = spToPx(10);
    protected int textColor = 0xfffc00d1;
    protected int textOffset = dipToPx(10);

    protected int unreachedColor = 0xffd3d6da;
    protected int unreachedBarHeight = dipToPx(2);

    protected int reachedColor = 0xfffc00d1;
    protected int reachedBarHeight = dipToPx(2);

    /**
     * Drawable length between left and right padding, set in onMeasure and zero until the first
     * measure.
     */
    protected int barWidth;

    private int measureHeight(int measureSpec) {
        int ret = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int val = MeasureSpec.getSize(measureSpec);
        // In EXACTLY mode the given size wins. Otherwise the height is the vertical padding plus
        // the larger of the bar heights and the text height, capped by the spec size under
        // AT_MOST. For example, padding 4 and 4, bars 6 and 6, and text 35 give 43, which AT_MOST
        // 40 cuts to 40.
        if (mode == MeasureSpec.EXACTLY) {
            ret = val;
        } else {
            // ascent is negative, so the difference is the full text height. For example,
            // ascent -28 and descent 7 give 35.
            int textHeight = (int) (paint.descent() - paint.ascent());
            ret = getPaddingTop() + getPaddingBottom()
                    + Math.max(Math.max(reachedBarHeight, unreachedBarHeight), Math.abs(textHeight));
            if (mode == MeasureSpec.AT_MOST) {
                ret = Math.min(ret, val);
            }
        }
        return ret;
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();
        // 初始化自定义属性值
        initAttributes(attrs);
    }

    //初始化属性
    private void initAttributes(AttributeSet attrs) {
        // Indices are positions in StyleableIds.textProgressBar. The paint's text size is set only
        // after reading, so later measuring and drawing use the styled size.
        TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.textProgressBar);
        textSize = (int) a.getDimension(4, textSize);
        textColor = a.getColor(2, textColor);
        textOffset = (int) a.getDimension(3, textOffset);
        unreachedColor = a.getColor(5, unreachedColor);
        unreachedBarHeight = (int) a.getDimension(6, unreachedBarHeight);
        reachedColor = a.getColor(0, reachedColor);
        reachedBarHeight = (int) a.getDimension(1, reachedBarHeight);
        a.recycle();
        paint.setTextSize(textSize);
    }

    /**
     * dp转换px
     */
    protected int dipToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * sp转换px
     */
    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * 进度条画法
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Moves the origin to the left padding and the vertical middle, so y = 0 is the bar's
        // center line and x runs from 0 to barWidth.
        canvas.translate(getPaddingLeft(), getHeight() / 2);
        boolean isNeedUnreached = true;
        //设置 字体显示
        String progressTxt = getProgress() + "%";
        //通过画笔测量所画文本的宽度
        int progressTextWidth = (int)paint.measureText(progressTxt);
        // For example, progress 50 of 100 on a 200 px bar places the label at 100. If the label
        // would run past the end, as with progress 90 and a 30 px label (180 + 30 > 200), it is
        // pinned at 170 and the unreached line is skipped.
        float progressX = getProgress() * 1.0f / getMax() * barWidth;
        //文本超出进度条末端时靠右放置，不再画没有加载的进度
        int disBar = barWidth - progressTextWidth;
        if (progressX + progressTextWidth > barWidth) {
            progressX = disBar;
            isNeedUnreached = false;
        }
        //已加载进度的终点，与文本之间留出间距
        float endX = progressX - textOffset / 2;
        //画已经加载的进度 Reached
        if (endX > 0) {
            //设置画笔的颜色、线宽
            paint.setColor(reachedColor);
            paint.setStrokeWidth(reachedBarHeight);
            canvas.drawLine(0, 0, endX, 0, paint);

        }
        //画文本
        paint.setColor(textColor);
        // Baseline offset from the center line; with ascent -28 and descent 7 it is -(7 - 14) = 7.
        int y = (int) (-(paint.descent() + paint.ascent() / 2));
        canvas.drawText(progressTxt, progressX, y, paint);

        //画没有加载的进度
        if (isNeedUnreached) {
            // Starts after the label plus half the offset, mirroring the gap that endX leaves
            // before the label.
            float start = progressX + textOffset / 2 + progressTextWidth;
            paint.setColor(unreachedColor);
            paint.setStrokeWidth(unreachedBarHeight);
            canvas.drawLine(start, 0, barWidth, 0, paint);
        }
        canvas.restore();
    }

    /**
     * 根据测量模式设置view 宽高
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken straight from the spec size whatever the mode, while height goes through
        // measureHeight. barWidth is refreshed here because onDraw scales progress by it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        barWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }
}
