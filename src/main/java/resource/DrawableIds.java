/*
 * Names drawable ids for package resource. Each field holds the R.drawable value of the same name.
 */
package resource;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class DrawableIds {
    /**
     * Options a to d each have a plain icon and a _checked icon. These are separate fields, not a
     * lookup by letter or state.
     */
    public static final int icon_a = R.drawable.icon_a;
    public static final int icon_a_checked = R.drawable.icon_a_checked;
    public static final int icon_b = R.drawable.icon_b;
    public static final int icon_b_checked = R.drawable.icon_b_checked;
    public static final int icon_c = R.drawable.icon_c;
    public static final int icon_c_checked = R.drawable.icon_c_checked;
    public static final int icon_check_correct = R.drawable.icon_check_correct;
    public static final int icon_check_wrong = R.drawable.icon_check_wrong;
    public static final int icon_d = R.drawable.icon_d;
    public static final int icon_d_checked = R.drawable.icon_d_checked;
    public static final int load_error = R.drawable.load_error;
    public static final int load_img_placeholder = R.drawable.load_img_placeholder;

    private DrawableIds() {
    }
}
