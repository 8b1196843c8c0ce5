package app.resources;

import com.brilaza.systemjx.R;

/**
 * Styleable arrays of the app's custom views, taken from R.
 */
public final class StyleableIds {
    public static final int[] RoundProgressBarWidthProgress = R.styleable.RoundProgressBarWidthProgress;
}
