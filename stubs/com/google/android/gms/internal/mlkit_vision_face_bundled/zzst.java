// Stand-in for an ML Kit face-detection internal class (com.google.mlkit, not served), as the
// copied ML Kit fragments in vision.face and facedetector use it.
package com.google.android.gms.internal.mlkit_vision_face_bundled;

/** The detector options as the app set them: modes 1 (none/fast) or 2 (all/accurate). */
public class zzst {
    private final int classification;
    private final int contour;
    private final int landmark;
    private final int performance;
    private final float minFaceSize;
    private final boolean tracking;

    public zzst(int classification, int contour, int landmark, int performance, float minFaceSize, boolean tracking) {
        this.classification = classification;
        this.contour = contour;
        this.landmark = landmark;
        this.performance = performance;
        this.minFaceSize = minFaceSize;
        this.tracking = tracking;
    }

    public float a() {
        return minFaceSize;
    }

    public int b() {
        return classification;
    }

    public int d() {
        return contour;
    }

    public int e() {
        return landmark;
    }

    public int g() {
        return performance;
    }

    public boolean h() {
        return tracking;
    }
}
