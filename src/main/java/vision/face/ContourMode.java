package vision.face;

import com.google.android.gms.internal.mlkit_vision_face.zzcs;

/**
 * Contour detection modes, each carrying its numeric value.
 */
public enum ContourMode implements zzcs {
    UNKNOWN_CONTOURS(0),
    NO_CONTOURS(1),
    ALL_CONTOURS(2);

    private final int value;

    ContourMode(int value) {
        this.value = value;
    }

    /**
     * Returns the declared value, which stays fixed even if the constants are reordered.
     */
    @Override

    public final int zza() {
        return this.value;
    }
}
