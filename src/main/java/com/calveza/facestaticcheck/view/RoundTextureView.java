package com.calveza.facestaticcheck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The camera preview, clipped to a circle. Minimal, only so that issue 8's face screens compile beside issue 6's; issue 8's version replaces it.
 */
public class RoundTextureView extends TextureView {
    public RoundTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void turnRound() {
        invalidate();
    }
}
