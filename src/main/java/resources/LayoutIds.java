/*
 * Names layout ids for package resources. Each field holds the R.layout value it copies.
 */
package resources;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class LayoutIds {
    public static final int activity_check_camera3_view = R.layout.activity_check_camera3_view;
    public static final int header = R.layout.header;
    public static final int headerAd = R.layout.header_ad;
    public static final int headerOption = R.layout.header_option;
    /**
     * itemVideo here is item_video_edu, unlike res.LayoutIds.itemVideo, which is
     * item_video_twohour.
     */
    public static final int itemVideo = R.layout.item_video_edu;
    public static final int loading = R.layout.loading;

    private LayoutIds() {
    }
}
