package v2;

/** The old-user part's holder: the shared names of res.RawSoundIds, and its own where its files differ. */
public final class RawSoundIds extends res.RawSoundIds {

    private RawSoundIds() {
    }
}
