package res;

import com.brilaza.systemjx.R;

/** Dimensions under the names the code uses. */
public final class Dimens {
    public static final int thumbnailSize = R.dimen.thumbnail_size;

    private Dimens() {
    }
}
