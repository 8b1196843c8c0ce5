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
}
