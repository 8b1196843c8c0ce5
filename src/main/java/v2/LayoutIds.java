package v2;

import com.brilaza.systemjx.R;

/**
 * The old-user part's layouts: the shared names of res.LayoutIds, and its own file where a screen of
 * another part inflates a layout of the same name.
 */
public final class LayoutIds extends res.LayoutIds {
    public static final int activityMain = R.layout.activity_main_twohour;
    public static final int activityReg = R.layout.activity_reg_twohour;
    public static final int activityServer = R.layout.activity_server_twohour;
    public static final int activitySetting = R.layout.activity_setting_twohour;
    public static final int activity_about = R.layout.activity_about_twohour;
    public static final int activity_face_detect = R.layout.activity_face_detect_twohour;
    public static final int fragment_exam = R.layout.fragment_exam_twohour;
    public static final int fragment_person_center = R.layout.fragment_person_center_twohour;

    private LayoutIds() {
    }
}
