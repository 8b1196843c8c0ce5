package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class StyleIds {
    public static final int alertDialogTheme = R.style.AlertDialogTheme;
    public static final int dialog = R.style.dialog;
    public static final int pickerTheme = R.style.picker_theme;

    private StyleIds() {
    }
}
