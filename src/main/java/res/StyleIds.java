package res;

import com.brilaza.systemjx.R;

public final class StyleIds {
    public static final int alertDialogTheme = R.style.alert_dialog_theme;
    public static final int dialog = R.style.dialog;
    public static final int pickerTheme = R.style.picker_theme;
}
