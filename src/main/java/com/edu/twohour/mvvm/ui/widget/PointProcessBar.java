package com.edu.twohour.mvvm.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A row of labelled steps joined by a line; checked steps are drawn filled.
 */
public class PointProcessBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> points = new ArrayList<>();
    private Set<Integer> checked = new HashSet<>();

    public PointProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPoints(ArrayList<String> points, HashSet<Integer> checked) {
        this.points = points;
        this.checked = checked;
        invalidate();
    }

    public List<String> getPoints() {
        return points;
    }

    public boolean isChecked(int index) {
        return checked.contains(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = points.size();
        if (n == 0) return;
        float step = getWidth() / (float) n;
        float radius = getHeight() / 6f;
        float cy = getHeight() / 3f;
        paint.setTextSize(radius * 1.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            float cx = step * i + step / 2;
            paint.setColor(checked.contains(i) ? Color.parseColor("#1E6FD9") : Color.LTGRAY);
            if (i > 0) canvas.drawLine(cx - step, cy, cx, cy, paint);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(points.get(i), cx, getHeight() - radius / 2, paint);
        }
    }
}
