package app.resources;

import com.brilaza.systemjx.R;

public final class StyleableIds {
    public static final int[] RoundProgressBarWidthProgress = R.styleable.RoundProgressBarWidthProgress;
}
