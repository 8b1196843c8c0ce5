package res;

import com.brilaza.systemjx.R;

public final class StringIds {
    public static final int app_name = R.string.app_name;
    public static final int dialogTitle = R.string.dialog_title;
    public static final int dialog_title = R.string.dialog_title;
    public static final int priv_content = R.string.priv_content;
    public static final int privacy_protocol = R.string.privacy_protocol;
    public static final int uploadFailedTitle = R.string.upload_failed_title;
}
