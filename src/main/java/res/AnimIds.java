package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public class AnimIds {

    protected AnimIds() {
    }

    public static final int anim_loading = R.anim.anim_loading;
}
