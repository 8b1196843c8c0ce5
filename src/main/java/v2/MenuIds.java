package v2;

/** The old-user part's holder: the shared names of res.MenuIds, and its own where its files differ. */
public final class MenuIds extends res.MenuIds {

    private MenuIds() {
    }
}
