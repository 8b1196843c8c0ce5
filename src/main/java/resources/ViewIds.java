/*
 * Names two view ids; viewFinder is R.id.view_finder in camel case.
 */
package resources;

import com.brilaza.systemjx.R;

public final class ViewIds {
    public static final int camera_capture_button = R.id.camera_capture_button;
    public static final int viewFinder = R.id.view_finder;
}
