/*
 * Layout resource ids under the names the screens use; several names differ from the layout files
 * they point at.
 */
package b9;

import com.brilaza.systemjx.R;

public final class LayoutIds {
    public static final int activityFaceDetectTest = R.layout.activity_face_detect_test;
    /**
     * Points at the _edu camera layout.
     */
    public static final int activity_camera = R.layout.activity_camera_edu;
    public static final int activity_face_detect = R.layout.activity_face_detect_engine_edu;
    public static final int activity_face_detect_test2 = R.layout.activity_face_detect_test2;
    public static final int activity_face_detect_test_4 = R.layout.activity_face_detect_test_4;
    /**
     * dialogLoading and dialog_loading are one id, the loading layout.
     */
    public static final int dialogLoading = R.layout.loading;
    public static final int dialog_loading = R.layout.loading;
    public static final int activity_change_user_info = R.layout.activity_change_user_info;
    public static final int dialog_confirm = R.layout.dialog_confirm;
}
