package res;

import com.brilaza.systemjx.R;

/** Resource ids under the names the code uses. */
public final class MenuRes {

    private MenuRes() {
    }

    public static final int b = R.menu.b;
}
