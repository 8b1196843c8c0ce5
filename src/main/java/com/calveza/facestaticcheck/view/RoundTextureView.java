/*
 * Camera preview surface that stays rectangular until turnRound installs a circular outline and
 * clips the view to it.
 */
package com.calveza.facestaticcheck.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Camera preview that turnRound() clips to a circle of half its smaller side.
 */
public class RoundTextureView extends TextureView {

    public RoundTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void turnRound() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // A square of the smaller side from the top-left corner; for example, a 300x400
                // view shows a 300-pixel circle at its top.
                int size = Math.min(view.getWidth(), view.getHeight());
                outline.setOval(0, 0, size, size);
            }
        });
        setClipToOutline(true);
        // Makes the view ask the provider for its outline now, so the circle appears without
        // waiting for another layout pass.
        invalidateOutline();
    }
}
