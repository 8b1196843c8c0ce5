package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class ColorIds {

    private ColorIds() {
    }

    public static final int btn_green = R.color.btn_green;
    public static final int finished = R.color.finished;
    public static final int itemCheckedBackground = R.color.item_checked_background;
    public static final int labelChecked = R.color.label_checked;
    public static final int notWatched = R.color.not_watched;
    public static final int textPassed = R.color.text_passed;
    public static final int textUnchecked = R.color.text_unchecked;
    public static final int text_gray = R.color.text_gray;
    public static final int unlocked = R.color.unlocked;
}
