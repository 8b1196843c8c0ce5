/*
 * Names layout ids for package res. Each field holds the int of the R.layout entry it is set from.
 * Several layouts come in _edu and _twohour variants, and a field name alone does not show which
 * one it picks, so check each field against its initializer before changing or reusing it. A few
 * layouts are reached through two fields.
 */
package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public class LayoutIds {
    /**
     * A, C, E and H refer to layouts a, c, e and h; only the case of the name differs.
     */
    public static final int A = R.layout.a;
    public static final int C = R.layout.c;
    public static final int E = R.layout.e;
    public static final int H = R.layout.h;
    /**
     * Every camel-case activity field whose layout carries a suffix uses the _edu variant, as
     * activityAbout does with activity_about_edu.
     */
    public static final int activityAbout = R.layout.activity_about_edu;
    public static final int activityAnswer = R.layout.activity_answer;
    public static final int activityAppeal = R.layout.activity_appeal;
    public static final int activityAuth = R.layout.activity_auth;
    public static final int activityChangeIdPhoto = R.layout.activity_change_id_photo_edu;
    public static final int activityChangeUserPhone = R.layout.activity_change_user_phone_edu;
    public static final int activityCheckCamera = R.layout.activity_check_camera_edu;
    public static final int activityExtendVideo = R.layout.activity_extend_video;
    /**
     * activityFaceDetectLegacy and activity_face_detect below point to different layouts:
     * activity_face_detect_legacy and activity_face_detect_edu.
     */
    public static final int activityFaceDetectLegacy = R.layout.activity_face_detect_legacy;
    public static final int activityFeedback = R.layout.activity_feedback_edu;
    public static final int activityH5 = R.layout.activity_h5;
    public static final int activityHardwareCheck = R.layout.activity_hardware_check;
    public static final int activityInfoSetting = R.layout.activity_info_setting_edu;
    /**
     * activityLogin gives activity_login_edu, but activity_login further down gives
     * activity_login_twohour. Likewise activityInfoSetting and activity_info_setting pick the _edu
     * and _twohour variants, so the two spellings are not interchangeable.
     */
    public static final int activityLogin = R.layout.activity_login_edu;
    public static final int activityMain = R.layout.activity_main;
    public static final int activityStudyTime = R.layout.activity_study_time;
    public static final int activityUserInfo = R.layout.activity_user_info;
    public static final int activityVideo = R.layout.activity_video;
    public static final int activityVoiceCheck = R.layout.activity_voice_check;
    public static final int activity_camera = R.layout.activity_camera_twohour;
    public static final int activity_face_detect = R.layout.activity_face_detect_edu;
    public static final int activity_face_detect_sign_in = R.layout.activity_face_detect_sign_in;
    public static final int activity_face_detect_sign_in_live = R.layout.activity_face_detect_sign_in_live;
    public static final int activity_info_setting = R.layout.activity_info_setting_twohour;
    public static final int activity_init = R.layout.activity_init;
    public static final int activity_instructionss = R.layout.activity_instructionss;
    public static final int activity_login = R.layout.activity_login_twohour;
    public static final int activity_play = R.layout.activity_play;
    public static final int activity_reg = R.layout.activity_reg_edu;
    public static final int activity_server = R.layout.activity_server_edu;
    public static final int activity_setting = R.layout.activity_setting_edu;
    public static final int activity_suggestion = R.layout.activity_suggestion;
    public static final int activity_upgrade = R.layout.activity_upgrade;
    /**
     * activity_video_record is the _twohour layout here. resource.LayoutIds has a field of the
     * same name that points at activity_video_record_edu.
     */
    public static final int activity_video_record = R.layout.activity_video_record_twohour;
    public static final int checkCameraActivity = R.layout.check_camera_activity;
    public static final int check_user_phone_layout = R.layout.check_user_phone_layout;
    public static final int dialogGestureCheck = R.layout.dialog_gesture_check;
    /**
     * dialogLoading and dialog_loading are both set from R.layout.dialog_loading, so either
     * spelling yields the same layout.
     */
    public static final int dialogLoading = R.layout.dialog_loading;
    public static final int dialogNextStep = R.layout.dialog_next_step;
    public static final int dialogNotice = R.layout.dialog_notice;
    public static final int dialog_loading = R.layout.dialog_loading;
    public static final int dialog_preview_tip = R.layout.dialog_preview_tip;
    public static final int dialog_reg_confirm = R.layout.dialog_reg_confirm;
    public static final int e0 = R.layout.e0;
    public static final int examItem = R.layout.exam_item;
    public static final int exam_layout = R.layout.exam_layout;
    public static final int exam_main_layout = R.layout.exam_main_layout;
    public static final int feedbackQuestionItem = R.layout.feedback_question_item;
    public static final int fragment_exam = R.layout.fragment_exam_edu;
    public static final int fragment_order = R.layout.fragment_order;
    public static final int fragment_person_center = R.layout.fragment_person_center_edu;
    public static final int fragment_person_center_native = R.layout.fragment_person_center_native;
    public static final int fragment_profit = R.layout.fragment_profit;
    public static final int fragment_test = R.layout.fragment_test;
    public static final int fragment_video_center = R.layout.fragment_video_center;
    public static final int itemInstruction = R.layout.item_instruction;
    /**
     * itemVideo and itemVideoRecord use the _twohour layouts, while item_video_record uses the
     * _edu one. resources.LayoutIds.itemVideo is item_video_edu, so the imported package decides
     * the layout.
     */
    public static final int itemVideo = R.layout.item_video_twohour;
    public static final int itemVideoRecord = R.layout.item_video_record_twohour;
    public static final int item_video_record = R.layout.item_video_record_edu;
    public static final int layout_loading_dialog = R.layout.layout_loading_dialog;
    /**
     * loadingDialog and loading_dialog both hold R.layout.loading_dialog. Layouts.loading_dialog,
     * despite the same name, holds R.layout.loading.
     */
    public static final int loadingDialog = R.layout.loading_dialog;
    public static final int loading_dialog = R.layout.loading_dialog;
    public static final int mfrs_activity_main2 = R.layout.mfrs_activity_main2;
    public static final int mfrs_activity_score = R.layout.mfrs_activity_score;
    public static final int mfrs_dialog_notice = R.layout.mfrs_dialog_notice;
    public static final int optionItem = R.layout.option_item;
    public static final int picItem = R.layout.pic_item;
    public static final int popupJump = R.layout.popup_jump;
    public static final int popupSettings = R.layout.popup_settings;
    public static final int popup_photo = R.layout.popup_photo;
    public static final int questionPopItem = R.layout.question_pop_item;
    public static final int start_dialog_layout = R.layout.start_dialog_layout;
    public static final int view_progress_loading = R.layout.view_progress_loading;

    /**
     * Protected, so code in package res or a subclass may still create an instance, though every
     * member is static.
     */
    protected LayoutIds() {
    }
}
