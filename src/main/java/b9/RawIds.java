/*
 * Raw resource ids for the face-detection prompts and the access steps and actions, each constant
 * named exactly as its resource.
 */
package b9;

import com.brilaza.systemjx.R;

public final class RawIds {
    public static final int access_action_1 = R.raw.access_action_1;
    public static final int access_action_2 = R.raw.access_action_2;
    public static final int access_action_3 = R.raw.access_action_3;
    public static final int access_step_1 = R.raw.access_step_1;
    public static final int access_step_2 = R.raw.access_step_2;
    public static final int face_detect_prompt = R.raw.face_detect_prompt;
    public static final int face_left_prompt = R.raw.face_left_prompt;
    public static final int face_right_prompt = R.raw.face_right_prompt;
    public static final int face_smile_prompt = R.raw.face_smile_prompt;
    public static final int face_static_prompt = R.raw.face_static_prompt;
}
