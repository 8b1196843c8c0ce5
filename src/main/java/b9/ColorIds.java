package b9;

import com.brilaza.systemjx.R;

public final class ColorIds {
    public static final int primary = R.color.primary;
}
