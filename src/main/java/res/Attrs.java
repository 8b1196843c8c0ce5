package res;

import com.brilaza.systemjx.R;

/** Theme attributes under the names the code uses. */
public final class Attrs {
    public static final int thumbnailPlaceholder = R.attr.thumbnailPlaceholder;

    private Attrs() {
    }
}
