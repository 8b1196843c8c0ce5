package res;

import com.brilaza.systemjx.R;

public final class MenuRes {
    public static final int checkCamera = R.menu.check_camera;
}
