package resources;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class DrawableIds {
    public static final int cover = R.drawable.cover;

    private DrawableIds() {
    }
}
