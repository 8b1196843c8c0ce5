package v2;

/** The old-user part's holder: the shared names of res.ColorIds, and its own where its files differ. */
public final class ColorIds extends res.ColorIds {

    private ColorIds() {
    }
}
