package app.resources;

import com.brilaza.systemjx.R;

/**
 * Styleable arrays of the app's own views.
 */
public final class StyleableIds {
    public static final int[] RoundProgressBarWidthProgress = R.styleable.RoundProgressBarWidthProgress;
    public static final int[] textProgressBar = R.styleable.TextProgressBar;

    private StyleableIds() {
    }
}
