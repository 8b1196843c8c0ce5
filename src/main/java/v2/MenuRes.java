package v2;

/** The old-user part's holder: the shared names of res.MenuRes, and its own where its files differ. */
public final class MenuRes extends res.MenuRes {

    private MenuRes() {
    }
}
