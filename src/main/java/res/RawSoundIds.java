/*
 * Names raw sound ids for package res. Each field holds the R.raw value of the same name.
 */
package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public class RawSoundIds {

    protected RawSoundIds() {
    }

    /**
     * digit0 to digit9 are ten separate fields, not an array, so a digit has to be mapped to its
     * field elsewhere.
     */
    public static final int digit0 = R.raw.digit0;
    public static final int digit1 = R.raw.digit1;
    public static final int digit2 = R.raw.digit2;
    public static final int digit3 = R.raw.digit3;
    public static final int digit4 = R.raw.digit4;
    public static final int digit5 = R.raw.digit5;
    public static final int digit6 = R.raw.digit6;
    public static final int digit7 = R.raw.digit7;
    public static final int digit8 = R.raw.digit8;
    public static final int digit9 = R.raw.digit9;
    public static final int prompt = R.raw.prompt;
}
