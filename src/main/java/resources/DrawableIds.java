package resources;

import com.brilaza.systemjx.R;

public final class DrawableIds {
    public static final int cover = R.drawable.cover;
}
