/*
 * Draws a mask in coverColor over the view with a circular hole whose radius grows from zero
 * toward the inner circle while the view is visible. A single-thread scheduler calls updateCover
 * every 20 ms, which enlarges coverRadius and requests a redraw. onDraw then clips out the hole,
 * fills the rest, draws the tip text above the circle and, if showProgress is set, a full ring
 * plus an arc of progressAngle degrees. onMeasure derives center, innerRadius, arcBounds and the
 * gradient that drawing relies on. The scheduler starts during construction, is shut down on
 * detach and is recreated on reattach.
 */
package com.ai.face.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import util.DensityUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import res.ColorRes;
import res.StyleableRes;

public class FaceCoverView extends View {

    public final String tag = "FaceVerifyView";

    /**
     * 动画
     */
    public boolean animating = false;

    /**
     * Radius in pixels of the transparent hole cut from the mask; updateCover raises it by 13 per
     * tick and nothing here lowers it again.
     */
    public float coverRadius = 0;

    /**
     * Runs updateCover off the UI thread; startAnimation replaces it with a new executor each time
     * it runs.
     */
    public ScheduledExecutorService scheduler;

    /**
     * 宽度
     */
    public int viewWidth = 400;

    /**
     * 高度
     */
    public int viewHeight = 400;

    /**
     * 遮罩颜色
     */
    public int coverColor;

    /**
     * 提示文字颜色
     */
    public int tipTextColor;

    /**
     * 提示文字大小
     */
    public int tipTextSize;

    /**
     * 提示文字画笔
     */
    public Paint textPaint;

    /**
     * 提示语
     */
    public String tipText;

    /**
     * 间距
     */
    public int margin = 5;

    /**
     * view center
     */
    public Point center = new Point();

    /**
     * Set in onMeasure and 0 until the first measure pass, which also disables the clamp in
     * updateCover, so the hole keeps growing until then.
     */
    public int innerRadius;

    /**
     * 圆环画笔
     */
    public Paint arcPaint;

    /**
     * 圆环宽度
     */
    public float strokeWidth;

    /**
     * 圆环RectF
     */
    public RectF arcBounds = new RectF();

    /**
     * 初始化起始角度
     */
    public int startAngle = 270;

    /**
     * 全默认弧线度数
     */
    public int fullSweepAngle = 360;

    /**
     * 交互式活体进度条画笔
     */
    public Paint progressPaint;

    /**
     * 进度条进度
     */
    public float progressAngle = 0;

    /**
     * 颜色列表
     */
    public int[] colors = new int[]{-1, -15510708, -769226, -5317, -14575885, -16738680};

    /**
     * 扇形渐变绘制
     */
    public SweepGradient sweepGradient;

    /**
     * 扇形渐变开始颜色
     */
    public int gradientStartColor;

    /**
     * 扇形渐变结束颜色
     */
    public int gradientEndColor;

    /**
     * 是否显示进度条
     */
    public boolean showProgress;

    public FaceCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute defaults: margin 10 px, black 22 dp text, the arc colour for both gradient
        // ends, and the progress ring shown.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.FaceCoverView);
        margin = ta.getDimensionPixelSize(StyleableRes.FaceCoverView_margin, 10);
        tipTextColor = ta.getColor(StyleableRes.FaceCoverView_tipTextColor, Color.BLACK);
        tipTextSize = ta.getDimensionPixelSize(StyleableRes.FaceCoverView_tipTextSize, DensityUtils.dp2pxInt(context, 22));
        tipText = ta.getString(StyleableRes.FaceCoverView_tipText);
        coverColor = ta.getColor(StyleableRes.FaceCoverView_coverColor, getResources().getColor(ColorRes.coverColor));
        gradientStartColor = ta.getColor(StyleableRes.FaceCoverView_gradientStartColor, getResources().getColor(ColorRes.arcColor));
        gradientEndColor = ta.getColor(StyleableRes.FaceCoverView_gradientEndColor, getResources().getColor(ColorRes.arcColor));
        showProgress = ta.getBoolean(StyleableRes.FaceCoverView_showProgress, true);
        ta.recycle();
        // initPaints starts the scheduler, so the animation ticks from construction, before the
        // view is attached.
        initPaints(context);
    }

    private void updateCover() {
        if (animating) {
            coverRadius += 13;
            // Example: a 400x400 exact view with margin 10 gives innerRadius 190; the radius
            // reaches 195 on the fifteenth tick, about 380 ms after scheduling, then is clamped to
            // 190 and animating stops.
            if (coverRadius > innerRadius && innerRadius != 0) {
                coverRadius = innerRadius;
                animating = false;
            }
        }
        // Called on the scheduler thread, hence postInvalidate; it repaints on every tick even
        // when not animating.
        postInvalidate();
    }

    /**
     * 初始化画笔
     *
     * @param context 上下文
     */
    public final void initPaints(Context context) {

        //设置长亮屏
        setKeepScreenOn(true);

        strokeWidth = DensityUtils.dp2px(context, 3f);

        /*
         * 普通文本
         */
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(9);
        textPaint.setColor(tipTextColor);
        textPaint.setTextSize(tipTextSize);//设置字体大小
        textPaint.setTextAlign(Paint.Align.CENTER);

        arcPaint = new Paint();
        //动感亮线
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(getResources().getColor(ColorRes.arcColor));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        //动感亮线
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        startAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    /**
     * 画框架
     *
     * @param canvas 画布
     */
    public final void drawFrame(Canvas canvas) {
        // save and restore undo both the clip from clipCircle and the rotation from drawProgress
        // so they do not leak past this frame.
        canvas.save();
        clipCircle(canvas);

        //绘制提示文字
        drawTipText(canvas);
        if (showProgress) {
            //绘制进度条
            drawProgress(canvas);
        }
        canvas.restore();
    }


    /**
     * 绘制提示文字
     *
     * @param canvas 画布
     */
    public final void drawTipText(Canvas canvas) {
        if (TextUtils.isEmpty(tipText)) {
            return;
        }
        int width = viewWidth;
        int top = center.y - innerRadius;

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;

        int margin = this.margin;
        // Only the rectangle's centre x is used, which works out to viewWidth / 2; the baseline
        // sits half a font height above the circle's top edge.
        Rect rect = new Rect(margin, (int) (top - fontHeight), width - margin * 2 + margin, top);
        //绘制活体状态的提示语
        canvas.drawText(tipText, rect.centerX(), center.y - innerRadius - fontHeight / 2f, textPaint);
    }

    /**
     * 开启遮罩扩散动画
     */
    public final void startAnimation() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // First tick after 100 ms, then 20 ms between the end of one run and the start of the
        // next.
        scheduler.scheduleWithFixedDelay(this::updateCover, 100, 20, TimeUnit.MILLISECONDS);
    }

    /**
     * 裁剪圆形区域
     *
     * @param canvas 画布
     */
    public final void clipCircle(Canvas canvas) {
        // Clip order matters: removing the circle first and then intersecting with the view bounds
        // leaves drawColor filling only the mask outside the hole.
        Path path = new Path();
        //画圆形
        path.addCircle(center.x, center.y, coverRadius, Path.Direction.CW);
        //镂空
        canvas.clipPath(path, Region.Op.DIFFERENCE);

        //裁剪一个矩尺行区域， 实现画布根据矩形区域显示内容
        canvas.clipRect(0, 0, viewWidth, viewHeight);
        //覆盖透明色
        canvas.drawColor(coverColor);
    }

    public int getMargin() {
        // Returns half the configured margin, not the margin itself.
        return margin / 2;
    }

    /**
     * 绘制进度条
     *
     * @param canvas 绘制画布
     */
    public final void drawProgress(Canvas canvas) {
        // Rotating 270 degrees about the centre makes angle 0 point to the top, so both arcs start
        // at twelve o'clock and sweep clockwise.
        canvas.rotate(startAngle, center.x, center.y);
        //全扫过角度
        canvas.drawArc(arcBounds, 0, fullSweepAngle, false, arcPaint);

        // sweepGradient is null until onMeasure runs, and the progress arc is then drawn without a
        // shader.
        progressPaint.setShader(sweepGradient);
        //动态角度
        canvas.drawArc(arcBounds, 0, progressAngle, false, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only EXACTLY specs change the size; under AT_MOST or UNSPECIFIED the previous size,
        // 400x400 at first, is kept.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        setMeasuredDimension(viewWidth, viewHeight);

        center.x = viewWidth / 2;
        center.y = viewHeight / 2;

        // Example: 400x300 with margin 10 gives center (200,150) and innerRadius 140.
        innerRadius = Math.min(center.x, center.y) - margin; // 半径（减去间距）

        // Bounds extend half a stroke beyond innerRadius so the ring's stroke lies just outside
        // the hole, from innerRadius to innerRadius + strokeWidth.
        arcBounds.left = center.x - innerRadius - strokeWidth / 2;
        arcBounds.top = center.y - innerRadius - strokeWidth / 2;
        arcBounds.right = center.x + innerRadius + strokeWidth / 2;
        arcBounds.bottom = center.y + innerRadius + strokeWidth / 2;

        //渐变扫描
        sweepGradient = new SweepGradient(center.x, center.y, gradientStartColor, gradientEndColor);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // The radius is not reset here, so after the view reappears the hole stays at innerRadius.
        this.animating = visibility == View.VISIBLE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already started a scheduler, so this only restarts one that
        // onDetachedFromWindow shut down.
        if (scheduler == null || scheduler.isShutdown()) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scheduler != null) {
            // shutdownNow cancels pending ticks so updateCover stops posting redraws for a
            // detached view.
            scheduler.shutdownNow();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 设置提示文字
     *
     * @param text 文字
     */
    public void setTipText(final String text) {
        tipText = text;
        // postInvalidate lets callers set the text from any thread.
        postInvalidate();
    }

}
