/*
 * Maps the names that activities and dialogs pass to findViewById onto R.id values, so one layout
 * id can be reached under several names. Because aliases resolve to the same int, looking a view
 * up under either name returns the same view, and renaming an id in a layout means every alias
 * pointing at it has to follow.
 */
package b9;

import com.brilaza.systemjx.R;

/**
 * FaceDetectActivity3 and FaceDetectActivity4 inflate one layout (activity_face_detect_engine_edu) and
 * look its views up under different names: toolbar_face_detect, face_mask, iv_center and tv_tips are
 * the views that FaceDetectActivity3 calls toolbar, mask_view, texture_preview and tv_tip
 * (FaceDetectTest4Activity's layout gives its face_mask the id mask_view too).
 */
public final class ViewIds {
    /**
     * Each value is read from R.id, so this class carries no ids of its own.
     */
    public static final int background = R.id.background;
    public static final int btn_step_0 = R.id.btn_step_0;
    public static final int btn_step_1 = R.id.btn_step_1;
    public static final int btn_step_2_0 = R.id.btn_step_2_0;
    public static final int btn_step_2_1 = R.id.btn_step_2_1;
    public static final int btn_step_2_2 = R.id.btn_step_2_2;
    public static final int camera_container = R.id.camera_container;
    public static final int countdown = R.id.countdown;
    /**
     * Camel-case names map to snake-case ids: countdownInput is countdown_input.
     */
    public static final int countdownInput = R.id.countdown_input;
    public static final int countdownText = R.id.countdown_text;
    public static final int dialog_mask = R.id.dialog_mask;
    public static final int edit = R.id.edit;
    /**
     * faceHint is face_hint, a separate id from face_mask.
     */
    public static final int faceHint = R.id.face_hint;
    /**
     * face_mask resolves to mask_view, the same id as maskView and mask_view below, so all three
     * find one view.
     */
    public static final int face_mask = R.id.mask_view;
    /**
     * image_view1 to image_view9 are nine separate ids, one per name.
     */
    public static final int image_view = R.id.image_view;
    public static final int image_view1 = R.id.image_view1;
    public static final int image_view2 = R.id.image_view2;
    public static final int image_view3 = R.id.image_view3;
    public static final int image_view4 = R.id.image_view4;
    public static final int image_view5 = R.id.image_view5;
    public static final int image_view6 = R.id.image_view6;
    public static final int image_view7 = R.id.image_view7;
    public static final int image_view8 = R.id.image_view8;
    public static final int image_view9 = R.id.image_view9;
    /**
     * iv_center is texture_preview's id, so it and texture_preview find the same view.
     */
    public static final int iv_center = R.id.texture_preview;
    public static final int logView = R.id.log_view;
    public static final int log_text = R.id.log_text;
    /**
     * Two spellings of one id.
     */
    public static final int maskView = R.id.mask_view;
    public static final int mask_view = R.id.mask_view;
    public static final int menu_toggle_camera = R.id.menu_toggle_camera;
    public static final int preview = R.id.preview;
    public static final int previewView = R.id.preview_view;
    public static final int resultText = R.id.result_text;
    public static final int rl_frame = R.id.rl_frame;
    public static final int root = R.id.root;
    public static final int switchCamera = R.id.switch_camera;
    /**
     * The t_ names lower-case their camel-case parts: t_modeText_Left is t_mode_text_left.
     */
    public static final int t_countDownText = R.id.t_count_down_text;
    public static final int t_modeText_Left = R.id.t_mode_text_left;
    public static final int t_modeText_Right = R.id.t_mode_text_right;
    public static final int t_modeText_Scz = R.id.t_mode_text_scz;
    public static final int t_modeText_Smile = R.id.t_mode_text_smile;
    public static final int t_modeText_Tip = R.id.t_mode_text_tip;
    public static final int t_promptText = R.id.t_prompt_text;
    public static final int texture_preview = R.id.texture_preview;
    /**
     * tipText (tip_text) and tv_tip are different ids despite the similar names.
     */
    public static final int tipText = R.id.tip_text;
    public static final int title_view = R.id.title_view;
    public static final int toolbar = R.id.toolbar;
    /**
     * Same id as toolbar.
     */
    public static final int toolbar_face_detect = R.id.toolbar;
    public static final int tv_countdown = R.id.tv_countdown;
    public static final int tv_status = R.id.tv_status;
    public static final int tv_tip = R.id.tv_tip;
    /**
     * Same id as tv_tip.
     */
    public static final int tv_tips = R.id.tv_tip;
    public static final int view_preview = R.id.view_preview;
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_confirm = R.id.btn_confirm;
    public static final int btn_submit = R.id.btn_submit;
    /**
     * The same id that ChangeIntoRequestActivity reads through R.id directly rather than through
     * this class.
     */
    public static final int cb_agreement = R.id.cb_agreement;
    public static final int et_name = R.id.et_name;
    public static final int et_phone = R.id.et_phone;
    public static final int iv_avatar = R.id.iv_avatar;
    public static final int iv_user_img = R.id.iv_user_img;
    public static final int rb_male = R.id.rb_male;
    public static final int rg_gender = R.id.rg_gender;
    public static final int spinner_city = R.id.spinner_city;
    public static final int spinner_vehicle = R.id.spinner_vehicle;
    public static final int tv_info = R.id.tv_info;
    public static final int tv_location = R.id.tv_location;
}
