/*
 * Re-exports two menu resource ids from the app's R class as constants.
 */
package b9;

import com.brilaza.systemjx.R;

public final class MenuRes {
    public static final int faceDetectMenu = R.menu.face_detect_menu;
    public static final int opencamera = R.menu.opencamera;
}
