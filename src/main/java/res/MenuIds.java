package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public class MenuIds {

    protected MenuIds() {
    }

    public static final int menu_camera = R.menu.menu_camera;
}
