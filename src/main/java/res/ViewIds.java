package res;

import com.brilaza.systemjx.R;

public final class ViewIds {
    public static final int btn_back = R.id.btn_back;
    public static final int by_living_detection_btn = R.id.by_living_detection_btn;
    public static final int cameraCaptureButton = R.id.camera_capture_button;
    public static final int camera_container = R.id.camera_container;
    public static final int captureButton = R.id.capture_button;
    public static final int close_this = R.id.close_this;
    public static final int detect_reg_image_item = R.id.detect_reg_image_item;
    public static final int face_frame = R.id.face_frame;
    public static final int finance_by_living_detection = R.id.finance_by_living_detection;
    public static final int finance_quality_test_failed = R.id.finance_quality_test_failed;
    public static final int ll_root = R.id.ll_root;
    public static final int log_text = R.id.log_text;
    public static final int mask_view = R.id.mask_view;
    public static final int no_detect_tv = R.id.no_detect_tv;
    public static final int pay_hint_rl = R.id.pay_hint_rl;
    public static final int pre_toast_text = R.id.pre_toast_text;
    public static final int previewView = R.id.preview_view;
    public static final int previewViewC = R.id.preview_view_c;
    public static final int preview_text = R.id.preview_text;
    public static final int preview_view = R.id.preview_view;
    public static final int quality_detect_reg_image_item = R.id.quality_detect_reg_image_item;
    public static final int quality_retest_detect_btn = R.id.quality_retest_detect_btn;
    public static final int submit_register = R.id.submit_register;
    public static final int success_detect_tv = R.id.success_detect_tv;
    public static final int switchCamera = R.id.switch_camera;
    public static final int texture_preview = R.id.texture_preview;
    public static final int texture_view = R.id.texture_view;
    public static final int toolbar = R.id.toolbar;
    public static final int tv_countdown = R.id.tv_countdown;
    public static final int tv_status = R.id.tv_status;
}
