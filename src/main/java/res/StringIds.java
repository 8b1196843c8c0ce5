package res;

import com.brilaza.systemjx.R;

public final class StringIds {
    public static final int alertTitle = R.string.alert_title;
    public static final int errorDialogTitle = R.string.error_dialog_title;
}
