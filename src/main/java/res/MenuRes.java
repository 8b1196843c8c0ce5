/*
 * Names menu resource ids for package res. Each field holds the R.menu value it copies.
 */
package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public class MenuRes {
    public static final int activity_face_detect = R.menu.activity_face_detect;
    public static final int b = R.menu.b;
    public static final int checkCamera = R.menu.check_camera;
    /**
     * main holds R.menu.main_edu; the field name does not show the suffix.
     */
    public static final int main = R.menu.main_edu;
    public static final int menuFaceDetect = R.menu.menu_face_detect;
    public static final int menuH5 = R.menu.menu_h5;
    public static final int mfrs_menu_main = R.menu.mfrs_menu_main;

    protected MenuRes() {
    }
}
