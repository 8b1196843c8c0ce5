/*
 * Names view ids for package resource. Each field holds the R.id value of the same name, so names
 * in code match the R.id names one to one. The prefixes follow the id names (btn_, cb_, iv_, tv_,
 * rv_ and others), but nothing here checks that a view found by an id is of that kind.
 */
package resource;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class ViewIds {
    /**
     * btn_confirm and btn_submit are distinct ids, not two names for one.
     */
    public static final int btn_confirm = R.id.btn_confirm;
    public static final int btn_favorite = R.id.btn_favorite;
    public static final int btn_play = R.id.btn_play;
    public static final int btn_submit = R.id.btn_submit;
    public static final int btn_wrong_book = R.id.btn_wrong_book;
    /**
     * Check box ids exist for options a to d and for true and false. There is no cb_option_e,
     * though iv_option_e appears below.
     */
    public static final int cb_option_a = R.id.cb_option_a;
    public static final int cb_option_b = R.id.cb_option_b;
    public static final int cb_option_c = R.id.cb_option_c;
    public static final int cb_option_d = R.id.cb_option_d;
    public static final int cb_option_false = R.id.cb_option_false;
    public static final int cb_option_true = R.id.cb_option_true;
    public static final int cl_option_root = R.id.cl_option_root;
    public static final int cl_video_root = R.id.cl_video_root;
    public static final int iv_answer_status = R.id.iv_answer_status;
    public static final int iv_banner = R.id.iv_banner;
    public static final int iv_exam_cover = R.id.iv_exam_cover;
    public static final int iv_menu = R.id.iv_menu;
    /**
     * Image ids run from iv_option_a to iv_option_e, one more than the check boxes, plus
     * iv_option_true and iv_option_false.
     */
    public static final int iv_option_a = R.id.iv_option_a;
    public static final int iv_option_b = R.id.iv_option_b;
    public static final int iv_option_c = R.id.iv_option_c;
    public static final int iv_option_d = R.id.iv_option_d;
    public static final int iv_option_e = R.id.iv_option_e;
    public static final int iv_option_false = R.id.iv_option_false;
    public static final int iv_option_true = R.id.iv_option_true;
    public static final int iv_record_cover = R.id.iv_record_cover;
    public static final int iv_record_icon = R.id.iv_record_icon;
    public static final int iv_video_cover = R.id.iv_video_cover;
    public static final int ll_answer_container = R.id.ll_answer_container;
    /**
     * recycler_view and refresh_layout are separate ids from rv_exam_options, rv_video and
     * srl_refresh below; the two sets are not aliases.
     */
    public static final int recycler_view = R.id.recycler_view;
    public static final int refresh_layout = R.id.refresh_layout;
    public static final int rv_exam_options = R.id.rv_exam_options;
    public static final int rv_video = R.id.rv_video;
    public static final int srl_refresh = R.id.srl_refresh;
    public static final int tl_course_list = R.id.tl_course_list;
    public static final int tv_answer_content = R.id.tv_answer_content;
    public static final int tv_answer_subtitle = R.id.tv_answer_subtitle;
    public static final int tv_answer_title = R.id.tv_answer_title;
    public static final int tv_exam_score = R.id.tv_exam_score;
    public static final int tv_exam_tag = R.id.tv_exam_tag;
    public static final int tv_exam_title = R.id.tv_exam_title;
    public static final int tv_message = R.id.tv_message;
    public static final int tv_option_content = R.id.tv_option_content;
    public static final int tv_option_letter = R.id.tv_option_letter;
    public static final int tv_pop_text = R.id.tv_pop_text;
    public static final int tv_question_title = R.id.tv_question_title;
    public static final int tv_record_title = R.id.tv_record_title;
    public static final int tv_score_value = R.id.tv_score_value;
    public static final int tv_study_status = R.id.tv_study_status;
    public static final int tv_study_time = R.id.tv_study_time;
    public static final int tv_timer = R.id.tv_timer;
    public static final int tv_video_status = R.id.tv_video_status;
    public static final int tv_video_title = R.id.tv_video_title;
    public static final int v_divider_left = R.id.v_divider_left;
    public static final int v_divider_right = R.id.v_divider_right;
    public static final int vp_ad = R.id.vp_ad;

    /**
     * Private, so no instance can be made outside this class; all members are static.
     */
    private ViewIds() {
    }
}
