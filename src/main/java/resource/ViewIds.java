package resource;

import com.brilaza.systemjx.R;

public final class ViewIds {
    public static final int iv_menu = R.id.iv_menu;
    public static final int rv_video = R.id.rv_video;
    public static final int srl_refresh = R.id.srl_refresh;
}
