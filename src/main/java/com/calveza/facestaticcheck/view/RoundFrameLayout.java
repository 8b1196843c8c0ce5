package com.calveza.facestaticcheck.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame clipped to a circle of the given radius. Minimal, only so that issue 8's face screens compile beside issue 6's; issue 8's version replaces it.
 */
public class RoundFrameLayout extends FrameLayout {
    private int radius;

    public RoundFrameLayout(Context context) {
        super(context);
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void turnRound() {
        invalidate();
    }
}
