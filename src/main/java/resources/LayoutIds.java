package resources;

import com.brilaza.systemjx.R;

public final class LayoutIds {
    public static final int activity_check_camera3_view = R.layout.activity_check_camera3_view;
    public static final int loading = R.layout.loading;
}
