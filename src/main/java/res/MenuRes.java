package res;

import com.brilaza.systemjx.R;

public final class MenuRes {
    public static final int b = R.menu.b;
    public static final int checkCamera = R.menu.check_camera;
    public static final int main = R.menu.main;
    public static final int mfrs_menu_main = R.menu.mfrs_menu_main;
}
