package b9;

import com.brilaza.systemjx.R;

public final class ViewIds {
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_confirm = R.id.btn_confirm;
    public static final int btn_submit = R.id.btn_submit;
    public static final int cb_agreement = R.id.cb_agreement;
    public static final int et_name = R.id.et_name;
    public static final int et_phone = R.id.et_phone;
    public static final int iv_avatar = R.id.iv_avatar;
    public static final int iv_user_img = R.id.iv_user_img;
    public static final int mask_view = R.id.mask_view;
    public static final int rb_male = R.id.rb_male;
    public static final int rg_gender = R.id.rg_gender;
    public static final int root = R.id.root;
    public static final int spinner_city = R.id.spinner_city;
    public static final int spinner_vehicle = R.id.spinner_vehicle;
    public static final int texture_preview = R.id.texture_preview;
    public static final int toolbar = R.id.toolbar;
    public static final int tv_countdown = R.id.tv_countdown;
    public static final int tv_info = R.id.tv_info;
    public static final int tv_location = R.id.tv_location;
    public static final int tv_tip = R.id.tv_tip;
}
