package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class StyleIds {

    private StyleIds() {
    }

    public static final int alertDialogTheme = R.style.AlertDialogTheme;
}
