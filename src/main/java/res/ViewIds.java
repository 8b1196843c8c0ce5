package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int B = R.id.b;
    public static final int C = R.id.c;
    public static final int K2 = R.id.k2;
    public static final int N2 = R.id.n2;
    public static final int O2 = R.id.o2;
    public static final int P2 = R.id.p2;
    public static final int Q2 = R.id.q2;
    public static final int R2 = R.id.r2;
    public static final int S1 = R.id.s1;
    public static final int Y = R.id.y;
    public static final int Y2 = R.id.y2;
    public static final int Z = R.id.z;
    public static final int Z2 = R.id.z2;
    public static final int a0 = R.id.a0;
    public static final int a3 = R.id.a3;
    public static final int adContainer = R.id.ad_container;
    public static final int adContainerId = R.id.ad_container_id;
    public static final int adFrame = R.id.ad_frame;
    public static final int ad_content = R.id.ad_content;
    public static final int answerCardId = R.id.answer_card_id;
    public static final int autoFlipSwitch = R.id.auto_flip_switch;
    public static final int b0 = R.id.b0;
    public static final int b3 = R.id.b3;
    public static final int bannerContainer = R.id.banner_container;
    public static final int beepSwitch = R.id.beep_switch;
    public static final int bottomBar = R.id.bottom_bar;
    public static final int btn_back = R.id.btn_back;
    public static final int btn_close_snack = R.id.btn_close_snack;
    public static final int c3 = R.id.c3;
    public static final int changeLine = R.id.change_line;
    public static final int coachNameInput = R.id.coach_name_input;
    public static final int coachPhoneInput = R.id.coach_phone_input;
    public static final int collectImage = R.id.collect_image;
    public static final int collectLayout = R.id.collect_layout;
    public static final int container_notice = R.id.container_notice;
    public static final int correctCount = R.id.correct_count;
    public static final int courseTitle = R.id.course_title;
    public static final int deleteImage = R.id.delete_image;
    public static final int descriptionId = R.id.description_id;
    public static final int descriptionInput = R.id.description_input;
    public static final int fontSizeGroup = R.id.font_size_group;
    public static final int fontSizeLarge = R.id.font_size_large;
    public static final int fontSizeMedium = R.id.font_size_medium;
    public static final int fontSizeSmall = R.id.font_size_small;
    public static final int h2 = R.id.h2;
    public static final int i2 = R.id.i2;
    public static final int jumpAnchor = R.id.jump_anchor;
    public static final int jumpConfirm = R.id.jump_confirm;
    public static final int jumpInput = R.id.jump_input;
    public static final int modeToggle = R.id.mode_toggle;
    public static final int o1 = R.id.o1;
    public static final int p = R.id.p;
    public static final int p1 = R.id.p1;
    public static final int pageTitle = R.id.page_title;
    public static final int picImage = R.id.pic_image;
    public static final int playerView = R.id.player_view;
    public static final int progressText = R.id.progress_text;
    public static final int promoId = R.id.promo_id;
    public static final int q1 = R.id.q1;
    public static final int questionPager = R.id.question_pager;
    public static final int r1 = R.id.r1;
    public static final int r2 = R.id.r2;
    public static final int retryImage = R.id.retry_image;
    public static final int schoolNameInput = R.id.school_name_input;
    public static final int schoolPhoneInput = R.id.school_phone_input;
    public static final int settingsButton = R.id.settings_button;
    public static final int startButtonId = R.id.start_button_id;
    public static final int submitButton = R.id.submit_button;
    public static final int submitButtonId = R.id.submit_button_id;
    public static final int submitId = R.id.submit_id;
    public static final int switchLine = R.id.switch_line;
    public static final int text_msg = R.id.text_msg;
    public static final int text_score = R.id.text_score;
    public static final int text_time = R.id.text_time;
    public static final int timerId = R.id.timer_id;
    public static final int titleText = R.id.title_text;
    public static final int toolbarId = R.id.toolbar_id;
    public static final int u1 = R.id.u1;
    public static final int v3 = R.id.v3;
    public static final int viewPagerId = R.id.view_pager_id;
    public static final int wrongCount = R.id.wrong_count;
    public static final int x = R.id.x;
}
