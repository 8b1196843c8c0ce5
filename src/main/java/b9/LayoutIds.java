package b9;

import com.brilaza.systemjx.R;

public final class LayoutIds {
    public static final int activity_change_user_info = R.layout.activity_change_user_info;
    public static final int activity_face_detect = R.layout.activity_face_detect;
    public static final int dialog_confirm = R.layout.dialog_confirm;
    public static final int dialog_loading = R.layout.dialog_loading;
}
