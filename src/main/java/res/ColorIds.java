package res;

import com.brilaza.systemjx.R;

public final class ColorIds {
    public static final int JSWebView_menuActionShare = R.color.js_web_view_menu_action_share;
    public static final int default_color = R.color.default_color;
    public static final int theme_color = R.color.theme_color;
}
