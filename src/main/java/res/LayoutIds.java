package res;

import com.brilaza.systemjx.R;

public final class LayoutIds {
    public static final int C = R.layout.c;
    public static final int H = R.layout.h;
    public static final int activityAbout = R.layout.activity_about;
    public static final int activityAppeal = R.layout.activity_appeal;
    public static final int activityAuth = R.layout.activity_auth;
    public static final int activityChangeIdPhoto = R.layout.activity_change_id_photo;
    public static final int activityChangeUserPhone = R.layout.activity_change_user_phone;
    public static final int activityFeedback = R.layout.activity_feedback;
    public static final int activityInfoSetting = R.layout.activity_info_setting;
    public static final int activityLogin = R.layout.activity_edu_login;
    public static final int activityMain = R.layout.activity_main;
    public static final int activity_reg = R.layout.activity_reg;
    public static final int activity_server = R.layout.activity_server;
    public static final int activity_setting = R.layout.activity_setting;
    public static final int activity_suggestion = R.layout.activity_suggestion;
    public static final int check_user_phone_layout = R.layout.check_user_phone_layout;
    public static final int dialogNextStep = R.layout.dialog_next_step;
    public static final int dialogNotice = R.layout.dialog_notice;
    public static final int dialog_loading = R.layout.dialog_loading;
    public static final int dialog_reg_confirm = R.layout.dialog_reg_confirm;
    public static final int e0 = R.layout.e0;
    public static final int feedbackQuestionItem = R.layout.feedback_question_item;
    public static final int fragment_exam = R.layout.fragment_exam;
    public static final int fragment_person_center = R.layout.fragment_person_center;
    public static final int fragment_test = R.layout.fragment_test;
    public static final int loadingDialog = R.layout.loading_dialog;
    public static final int mfrs_activity_main2 = R.layout.mfrs_activity_main2;
    public static final int mfrs_dialog_notice = R.layout.mfrs_dialog_notice;
    public static final int picItem = R.layout.pic_item;
}
