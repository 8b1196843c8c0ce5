/*
 * Exposes the FaceCoverView styleable. The int array lists its attributes, and each FaceCoverView_
 * field is an index into a TypedArray obtained with that array.
 */
package res;

import com.brilaza.systemjx.R;

public final class StyleableRes {
    /**
     * Refers to the same array object as R.styleable.FaceCoverView, since assigning an array
     * copies only the reference, so changing its contents changes R's table too.
     */
    public static final int[] FaceCoverView = R.styleable.FaceCoverView;
    public static final int FaceCoverView_coverColor = R.styleable.FaceCoverView_coverColor;
    public static final int FaceCoverView_gradientEndColor = R.styleable.FaceCoverView_gradientEndColor;
    public static final int FaceCoverView_gradientStartColor = R.styleable.FaceCoverView_gradientStartColor;
    public static final int FaceCoverView_margin = R.styleable.FaceCoverView_margin;
    public static final int FaceCoverView_showProgress = R.styleable.FaceCoverView_showProgress;
    public static final int FaceCoverView_tipText = R.styleable.FaceCoverView_tipText;
    public static final int FaceCoverView_tipTextColor = R.styleable.FaceCoverView_tipTextColor;
    public static final int FaceCoverView_tipTextSize = R.styleable.FaceCoverView_tipTextSize;
}
