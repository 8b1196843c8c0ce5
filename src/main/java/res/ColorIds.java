package res;

import com.brilaza.systemjx.R;

public final class ColorIds {
    public static final int JSWebView_menuActionShare = R.color.jsweb_view_menu_action_share;
    public static final int answerRight = R.color.answer_right;
    public static final int answerWrong = R.color.answer_wrong;
    public static final int optionChosen = R.color.option_chosen;
    public static final int optionNormal = R.color.option_normal;
}
