/*
 * Names layout ids for package resource. Each field holds the R.layout value it copies.
 */
package resource;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class LayoutIds {
    /**
     * activity_video_record is the _edu layout here, while res.LayoutIds.activity_video_record is
     * the _twohour one.
     */
    public static final int activity_video_record = R.layout.activity_video_record_edu;
    public static final int fragment_home_video = R.layout.fragment_home_video;
    public static final int item_answer_multi_choice = R.layout.item_answer_multi_choice;
    public static final int item_answer_read = R.layout.item_answer_read;
    public static final int item_answer_single_choice = R.layout.item_answer_single_choice;
    public static final int item_answer_true_or_false = R.layout.item_answer_true_or_false;
    public static final int item_banner = R.layout.item_banner;

    private LayoutIds() {
    }
}
