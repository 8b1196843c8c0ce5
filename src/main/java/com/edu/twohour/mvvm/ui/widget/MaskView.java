/*
 * Draws a coloured overlay with a see-through circular hole, a blue ring around the hole and a
 * progress arc on top of the ring. The hole is centred horizontally and moved down by offsetY from
 * the vertical centre. The constructor reads radius, offset and overlay colour from XML
 * attributes. Two progress values share one throttle timestamp: while progress2 is zero an orange
 * arc shows progress, and any nonzero progress2 shows a green arc instead.
 */
package com.edu.twohour.mvvm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import resources.Styleable;

public class MaskView extends View {

    private int progress=0;
    private Paint paint;
    private int radius; // 镂空圆形半径
    private int offsetY;
    private Bitmap maskBitmap;
    private int maskColor; // 遮罩颜色
    private Path circlePath;
    private  int progress2=0;
    private long lastProgressTime = 0;

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.MaskView);     //读取属性
        if (a != null) {
            // The default radius is 100dp in pixels; at density 3 that is 300px.
            radius = (int) a.getDimension(Styleable.MaskView_radius, getResources().getDisplayMetrics().density * 100);
            offsetY = (int) a.getDimension(Styleable.MaskView_offsetY, 0);
            maskColor = a.getColor(Styleable.MaskView_maskColor, Color.BLACK);
            a.recycle();
        }
        circlePath = new Path();
        //绘图工具
        paint = new Paint();
    }





    /**
     * Converts dp to pixels with the screen metrics; 10dp at density 2 gives 20px.
     */
    private int dpToPx(Context context, Float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    private Bitmap createMaskBitmap(int width, int height) {
        // A new full-size bitmap is made on every call, filled only with maskColor.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(maskColor);
        return bitmap;
    }

    /**
     * Returns offsetY in place of the real top padding, so any caller of getPaddingTop gets the
     * hole's vertical shift.
     */
    @Override
    public int getPaddingTop() {
        return offsetY;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        //背景色
        maskBitmap = createMaskBitmap(width,height);

        //挖出镂空圆形区域
        paint.setStrokeWidth(dpToPx(getContext(),10f));
        circlePath.reset();
        // CCW only sets the winding direction; the circle is the hole's outline, radius pixels
        // around the shifted centre.
        circlePath.addCircle(width/(float)2,height/(float)2+offsetY,radius, Path.Direction.CCW);
        // DIFFERENCE removes the circle from the clip, and with no restore the clip also covers
        // the ring and arc drawn later, so nothing paints inside the hole.
        canvas.clipPath(circlePath, Region.Op.DIFFERENCE);
        canvas.drawBitmap(maskBitmap,0,0,paint);

        //外圈
        paint.setColor(0xff46b3f2);
        // The paint is kept between frames, so from the second draw on this circle uses the STROKE
        // style and 10dp width set below.
        canvas.drawCircle(width/(float)2,height/(float)2+offsetY,radius+dpToPx(getContext(),5f),paint);
        //进度
        RectF r1 = new RectF(width/(float)2-radius-dpToPx(getContext(),5f),height/(float)2+offsetY-radius-dpToPx(getContext(),5f),
                width/(float)2+radius+dpToPx(getContext(),5f),height/(float)2+offsetY+radius+dpToPx(getContext(),5f));        // 用于定义的圆弧的形状和大小的界限
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(getContext(),10f));
        // Any nonzero progress2 makes the green arc replace the orange one.
        if(progress2 == 0) {
            paint.setColor(0xffff6600);
            // The clamp writes back into the field; the sweep is in degrees from -90 (12 o'clock),
            // clockwise, so 90 ends at 3 o'clock.
            if(progress>360){progress=360;}
            canvas.drawArc(r1, -90, progress,false,paint);
        }else{
            paint.setColor(0xff37b13c);
            if(progress2>360){progress2=360;}
            canvas.drawArc(r1, -90, progress2,false,paint);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Changes the overlay colour, not the view background; onDraw rebuilds the bitmap, so the
        // change shows after invalidate.
        maskColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        if (this.progress != progress) {
            // 检查是否满足重绘条件：progress2为0且时间间隔超过1秒，或者progress达到360
            if ((progress2 == 0 && System.currentTimeMillis() > lastProgressTime + 1000) || progress == 360) {
                // The timestamp is shared with setProgress2. For example, a value accepted at t=0
                // blocks a second one at t=500 ms, and that second one is dropped, not retried;
                // t=1200 ms is accepted.
                lastProgressTime = System.currentTimeMillis();
                this.progress = progress;
                invalidate();
            }
        }
    }
    /**
     * Unlike setProgress, this does not depend on the other value, only on the shared one-second
     * throttle or a value of 360.
     */
    public void setProgress2(int progress2) {
        if(this.progress2 != progress2){
            if(System.currentTimeMillis() > lastProgressTime+1000 || progress2==360) {
                lastProgressTime=System.currentTimeMillis();
                this.progress2=progress2;
                invalidate();
            }
        }
    }


    public void setRadius(int radius) {
        // Does not call invalidate, so the new radius appears at the next redraw.
        this.radius = radius;
    }
}
