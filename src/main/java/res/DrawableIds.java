package res;

import com.brilaza.systemjx.R;

public final class DrawableIds {
    public static final int addPicture = R.drawable.add_picture;
    public static final int collected = R.drawable.collected;
    public static final int default_avatar = R.drawable.default_avatar;
    public static final int imageError = R.drawable.image_error;
    public static final int imagePlaceholder = R.drawable.image_placeholder;
    public static final int l = R.drawable.l;
    public static final int m = R.drawable.m;
    public static final int mfrs_avatar = R.drawable.mfrs_avatar;
    public static final int mfrs_back = R.drawable.mfrs_back;
    public static final int navigationIcon = R.drawable.navigation_icon;
    public static final int questionRight = R.drawable.question_right;
    public static final int questionUnanswered = R.drawable.question_unanswered;
    public static final int questionWrong = R.drawable.question_wrong;
    public static final int topicError = R.drawable.topic_error;
    public static final int topicPlaceholder = R.drawable.topic_placeholder;
    public static final int uncollected = R.drawable.uncollected;
    public static final int v = R.drawable.v;
    public static final int w = R.drawable.w;
}
