package resource;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class ColorIds {
    public static final int correct_color = R.color.correct_color;
    public static final int image_viewer_color = R.color.image_viewer_color;
    public static final int incorrect_color = R.color.incorrect_color;

    private ColorIds() {
    }
}
