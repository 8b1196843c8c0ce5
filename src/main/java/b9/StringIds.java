/*
 * String resource ids for the detection voice tips, the step and action tips and the prompts,
 * under the names callers use.
 */
package b9;

import com.brilaza.systemjx.R;

public final class StringIds {
    public static final int action_tip_1 = R.string.action_tip_1;
    public static final int action_tip_2 = R.string.action_tip_2;
    public static final int action_tip_3 = R.string.action_tip_3;
    public static final int detect_voice_left = R.string.detect_voice_left;
    public static final int detect_voice_right = R.string.detect_voice_right;
    public static final int detect_voice_scann = R.string.detect_voice_scann;
    public static final int detect_voice_smile = R.string.detect_voice_smile;
    public static final int detect_voice_tips = R.string.detect_voice_tips;
    /**
     * firstPrompt and the other prompt names match AudioIds constants but point at string
     * resources such as first_prompt, not at the raw audio.
     */
    public static final int firstPrompt = R.string.first_prompt;
    public static final int firstRandomPrompt = R.string.first_random_prompt;
    public static final int secondPrompt = R.string.second_prompt;
    public static final int secondRandomPrompt = R.string.second_random_prompt;
    public static final int step_tip_1 = R.string.step_tip_1;
    public static final int step_tip_2 = R.string.step_tip_2;
    public static final int thirdRandomPrompt = R.string.third_random_prompt;
}
