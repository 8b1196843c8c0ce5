package v2;

/** The old-user part's holder: the shared names of res.StringIds, and its own where its files differ. */
public final class StringIds extends res.StringIds {

    private StringIds() {
    }
}
