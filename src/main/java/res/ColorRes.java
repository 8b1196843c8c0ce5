/*
 * Holds two color ids, arcColor and coverColor, under the names the code uses.
 */
package res;

import com.brilaza.systemjx.R;

public final class ColorRes {
    public static final int arcColor = R.color.arc_color;
    public static final int coverColor = R.color.cover_color;
}
