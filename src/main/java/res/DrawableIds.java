/*
 * Names drawable ids for package res. Each field holds the int of the R.drawable entry it is set
 * from, so passing or comparing either gives the same result. resource.DrawableIds and
 * resources.DrawableIds share this simple name but have other members, so the import decides which
 * set a name resolves to.
 */
package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public class DrawableIds {
    public static final int addPicture = R.drawable.add_picture;
    public static final int border_white_radius = R.drawable.border_white_radius;
    public static final int border_white_radius_border = R.drawable.border_white_radius_border;
    public static final int collected = R.drawable.collected;
    public static final int default_avatar = R.drawable.default_avatar;
    /**
     * fingers1 to fingers5, and tip1 to tip5 below, are separate fields rather than an array, so
     * code that picks one by number has to map the number to the field itself.
     */
    public static final int fingers1 = R.drawable.fingers1;
    public static final int fingers2 = R.drawable.fingers2;
    public static final int fingers3 = R.drawable.fingers3;
    public static final int fingers4 = R.drawable.fingers4;
    public static final int fingers5 = R.drawable.fingers5;
    public static final int iconExam = R.drawable.icon_exam;
    public static final int iconOrder = R.drawable.icon_order;
    public static final int iconPersonCenter = R.drawable.icon_person_center;
    public static final int iconProfit = R.drawable.icon_profit;
    public static final int iconVideoCenter = R.drawable.icon_video_center;
    public static final int imageError = R.drawable.image_error;
    public static final int imagePlaceholder = R.drawable.image_placeholder;
    public static final int l = R.drawable.l;
    public static final int m = R.drawable.m;
    public static final int mfrs_avatar = R.drawable.mfrs_avatar;
    public static final int mfrs_back = R.drawable.mfrs_back;
    public static final int navigationIcon = R.drawable.navigation_icon;
    /**
     * The three question drawables and the three review backgrounds below each point to a
     * different R.drawable entry. None of them is an alias of another.
     */
    public static final int questionRight = R.drawable.question_right;
    public static final int questionUnanswered = R.drawable.question_unanswered;
    public static final int questionWrong = R.drawable.question_wrong;
    public static final int reviewFailedBackground = R.drawable.review_failed_background;
    public static final int reviewPassedBackground = R.drawable.review_passed_background;
    public static final int reviewPendingBackground = R.drawable.review_pending_background;
    public static final int tip1 = R.drawable.tip1;
    public static final int tip2 = R.drawable.tip2;
    public static final int tip3 = R.drawable.tip3;
    public static final int tip4 = R.drawable.tip4;
    public static final int tip5 = R.drawable.tip5;
    public static final int topicError = R.drawable.topic_error;
    public static final int topicPlaceholder = R.drawable.topic_placeholder;
    public static final int uncollected = R.drawable.uncollected;
    public static final int v = R.drawable.v;
    public static final int videoPlaceholder = R.drawable.video_placeholder;
    public static final int w = R.drawable.w;

    /**
     * Protected rather than private, so classes in package res or a subclass may instantiate it.
     * All members are static, so no instance is needed to read them.
     */
    protected DrawableIds() {
    }
}
