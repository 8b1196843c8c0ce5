package res;

import com.brilaza.systemjx.R;

public final class LayoutIds {
    public static final int activityCheckCamera = R.layout.activity_check_camera;
    public static final int activity_face_detect = R.layout.activity_face_detect;
    public static final int activity_face_detect_sign_in = R.layout.activity_face_detect_sign_in;
    public static final int activity_face_detect_sign_in_live = R.layout.activity_face_detect_sign_in_live;
    public static final int checkCameraActivity = R.layout.check_camera_activity;
    public static final int dialogLoading = R.layout.loading;
    public static final int dialog_loading = R.layout.loading;
    public static final int layout_loading_dialog = R.layout.loading;
    public static final int loadingDialog = R.layout.loading;
}
