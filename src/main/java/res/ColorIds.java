/*
 * Names the app's color resource ids for package res. Each field holds the same int as the R.color
 * field it is set from, so either can be passed where a color id is expected. resource.ColorIds
 * has the same simple name but different members.
 */
package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public class ColorIds {
    public static final int JSWebView_menuActionShare = R.color.jsweb_view_menu_action_share;
    public static final int answerRight = R.color.answer_right;
    public static final int answerWrong = R.color.answer_wrong;
    public static final int btn_green = R.color.btn_green;
    public static final int default_color = R.color.default_color;
    public static final int finished = R.color.finished;
    public static final int itemCheckedBackground = R.color.item_checked_background;
    public static final int labelChecked = R.color.label_checked;
    public static final int notWatched = R.color.not_watched;
    public static final int optionChosen = R.color.option_chosen;
    public static final int optionNormal = R.color.option_normal;
    public static final int textPassed = R.color.text_passed;
    public static final int textUnchecked = R.color.text_unchecked;
    public static final int text_gray = R.color.text_gray;
    public static final int theme_color = R.color.theme_color;
    public static final int unlocked = R.color.unlocked;

    /**
     * Protected, so code in package res or a subclass can still create an instance, though every
     * member is static.
     */
    protected ColorIds() {
    }
}
