package v2;

/** The old-user part's holder: the shared names of res.AnimIds, and its own where its files differ. */
public final class AnimIds extends res.AnimIds {

    private AnimIds() {
    }
}
