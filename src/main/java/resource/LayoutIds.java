package resource;

import com.brilaza.systemjx.R;

public final class LayoutIds {
    public static final int fragment_home_video = R.layout.fragment_home_video;
}
