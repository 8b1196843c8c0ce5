/*
 * Colour resource ids gathered under the names callers use.
 */
package b9;

import com.brilaza.systemjx.R;

public final class ColorIds {
    public static final int firstBackground = R.color.first_background;
    public static final int primary = R.color.primary;
    public static final int start_state = R.color.start_state;
}
