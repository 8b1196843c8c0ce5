package res;

import com.brilaza.systemjx.R;

public final class DrawableIds {
    public static final int addPicture = R.drawable.add_picture;
    public static final int default_avatar = R.drawable.default_avatar;
    public static final int mfrs_avatar = R.drawable.mfrs_avatar;
    public static final int mfrs_back = R.drawable.mfrs_back;
    public static final int navigationIcon = R.drawable.navigation_icon;
}
