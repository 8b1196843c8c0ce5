/*
 * Displays its image inside a circle by clipping the view to an oval outline, with no custom
 * drawing.
 */
package com.calveza.facestaticcheck.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * ImageView shown as a circle of half its smaller side.
 */
public class CircleImageView extends ImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The circle is anchored at the top-left corner. On a view that is not square, it
                // fills only the left or top part.
                int size = Math.min(view.getWidth(), view.getHeight());
                outline.setOval(0, 0, size, size);
            }
        });
        // Without this the outline would only cast a shadow, and the image would still draw as a
        // full rectangle.
        setClipToOutline(true);
    }
}
