/*
 * Exposes the MaskView styleable. The array lists its attributes, and each MaskView_ field indexes
 * a TypedArray obtained with it.
 */
package resources;

import com.brilaza.systemjx.R;

public final class Styleable {
    public static final int[] MaskView = R.styleable.MaskView;
    public static final int MaskView_maskColor = R.styleable.MaskView_maskColor;
    public static final int MaskView_offsetY = R.styleable.MaskView_offsetY;
    public static final int MaskView_radius = R.styleable.MaskView_radius;
}
