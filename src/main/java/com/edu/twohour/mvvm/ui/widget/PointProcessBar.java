/*
 * Draws a horizontal row of labelled steps. setPoints stores the labels and the set of checked
 * indexes, then asks for a redraw. onMeasure fixes the height at 48 dp. onDraw splits the width
 * into one equal slot per label and draws a dot in each slot, its label below and a line to the
 * next dot.
 */
package com.edu.twohour.mvvm.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A row of labelled steps joined by a line; the steps whose index is in the checked set are drawn
 * in the accent colour, the others in grey.
 */
public class PointProcessBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<String> points = new ArrayList<>();
    /**
     * Holds indexes into points; an index with no matching label is never looked up, so it draws
     * nothing.
     */
    private HashSet<Integer> checkedPoints = new HashSet<>();

    public PointProcessBar(Context context) {
        this(context, null);
    }

    public PointProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 sp converted to pixels, so the labels follow the user's font-size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setPoints(ArrayList<String> points, HashSet<Integer> checkedPoints) {
        this.points = points;
        this.checkedPoints = checkedPoints;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for 48 dp; resolveSize lets an EXACTLY spec override it and an AT_MOST
        // spec cap it, while the width takes the default size from the parent's spec.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = points.size();
        if (count == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 6 * density;
        // Each label gets an equal slot; for example, a width of 600 px with 3 points gives step
        // 200 and dots at x 100, 300 and 500.
        float step = getWidth() / (float) count;
        // The dot centres sit one diameter below the top, so each circle's top edge is one radius
        // down.
        float cy = radius * 2;
        for (int i = 0; i < count; i++) {
            float cx = step * i + step / 2;
            // The line to the next dot uses the current dot's colour, so a checked step followed
            // by an unchecked one still has an accent-coloured line.
            int color = checkedPoints.contains(i) ? 0xFF1E6FD9 : Color.LTGRAY;
            paint.setColor(color);
            // The last dot has no neighbour to the right, so no line is drawn from it.
            if (i < count - 1) {
                paint.setStrokeWidth(2 * density);
                canvas.drawLine(cx, cy, cx + step, cy, paint);
            }
            canvas.drawCircle(cx, cy, radius, paint);
            // The baseline sits one text size plus 2 dp below the circle's bottom edge; CENTER
            // alignment centres the label under the dot.
            canvas.drawText(points.get(i), cx, cy + radius + paint.getTextSize() + 2 * density, paint);
        }
    }
}
