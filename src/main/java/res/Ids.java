/*
 * Names view ids in camel case for package res. Each equals the R.id value it copies, as
 * albumCover equals R.id.album_cover.
 */
package res;

import com.brilaza.systemjx.R;

/** View ids under the names the code uses. */
public final class Ids {
    public static final int albumCover = R.id.album_cover;
    public static final int albumMediaCount = R.id.album_media_count;
    public static final int albumName = R.id.album_name;
    public static final int firstView = R.id.first_view;
    public static final int optionalView = R.id.optional_view;
    public static final int secondView = R.id.second_view;

    private Ids() {
    }
}
