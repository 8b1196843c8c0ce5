package v2;

import com.brilaza.systemjx.R;

/**
 * The old-user main screen's layout. Its snake_case name, activity_main, is the edu main screen's,
 * whose static bottom menu can't hold this screen's menu built at run time; so it has its own.
 */
public final class LayoutIds {
    public static final int activityMain = R.layout.activity_main_twohour;

    private LayoutIds() {
    }
}
