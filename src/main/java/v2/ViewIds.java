package v2;

/** The old-user part's holder: the shared names of res.ViewIds, and its own where its files differ. */
public final class ViewIds extends res.ViewIds {

    private ViewIds() {
    }
}
