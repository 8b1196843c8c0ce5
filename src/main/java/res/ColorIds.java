package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class ColorIds {

    private ColorIds() {
    }

    public static final int answerRight = R.color.answer_right;
    public static final int answerWrong = R.color.answer_wrong;
    public static final int optionChosen = R.color.option_chosen;
    public static final int optionNormal = R.color.option_normal;
}
