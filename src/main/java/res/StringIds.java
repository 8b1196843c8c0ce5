package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class StringIds {

    private StringIds() {
    }

    public static final int play_complete = R.string.play_complete;
    public static final int play_stopped = R.string.play_stopped;
    public static final int privacyPolicy = R.string.privacy_policy;
    public static final int switch_to_soft_decoder = R.string.switch_to_soft_decoder;
}
