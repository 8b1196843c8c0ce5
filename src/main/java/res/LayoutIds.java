package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int A = R.layout.a;
    public static final int E = R.layout.e;
    public static final int activityAnswer = R.layout.activity_answer;
    public static final int activityAppeal = R.layout.activity_appeal;
    public static final int activityExtendVideo = R.layout.activity_extend_video;
    public static final int activityVideo = R.layout.activity_video;
    public static final int examItem = R.layout.exam_item;
    public static final int exam_layout = R.layout.exam_layout;
    public static final int exam_main_layout = R.layout.exam_main_layout;
    public static final int item_video_record = R.layout.item_video_record;
    public static final int mfrs_activity_score = R.layout.mfrs_activity_score;
    public static final int optionItem = R.layout.option_item;
    public static final int picItem = R.layout.pic_item;
    public static final int popupJump = R.layout.popup_jump;
    public static final int popupSettings = R.layout.popup_settings;
    public static final int questionPopItem = R.layout.question_pop_item;
    public static final int start_dialog_layout = R.layout.start_dialog_layout;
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
