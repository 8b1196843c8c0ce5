package v2;

/** The old-user part's holder: the shared names of res.DrawableIds, and its own where its files differ. */
public final class DrawableIds extends res.DrawableIds {

    private DrawableIds() {
    }
}
