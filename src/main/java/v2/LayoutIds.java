package v2;

import com.brilaza.systemjx.R;

/**
 * The old-user part's layouts: the shared names of res.LayoutIds, and its own file where a screen of
 * another part inflates a layout of the same name.
 */
public final class LayoutIds extends res.LayoutIds {
    public static final int activityMain = R.layout.activity_main_twohour;
    public static final int activity_face_detect = R.layout.activity_face_detect_twohour;

    private LayoutIds() {
    }
}
