package v2;

import com.brilaza.systemjx.R;

/** The old-user part's holder: the shared names of res.MenuIds, and its own where its files differ. */
public final class MenuIds extends res.MenuIds {
    public static final int main = R.menu.main_twohour;

    private MenuIds() {
    }
}
