package res;

import com.brilaza.systemjx.R;

public final class StyleIds {
    public static final int dialog = R.style.dialog;
    public static final int pickerTheme = R.style.picker_theme;
}
