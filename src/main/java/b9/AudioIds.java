/*
 * Raw audio resource ids of the spoken prompts, under the names the calling code uses.
 */
package b9;

import com.brilaza.systemjx.R;

public final class AudioIds {
    public static final int firstPrompt = R.raw.first_prompt;
    public static final int firstRandomPrompt = R.raw.first_random_prompt;
    public static final int secondPrompt = R.raw.second_prompt;
    public static final int secondRandomPrompt = R.raw.second_random_prompt;
    public static final int thirdRandomPrompt = R.raw.third_random_prompt;
}
