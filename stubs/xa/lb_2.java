// Stand-in for an ML Kit bundled face-detector internal class (obfuscated package xa of
// com.google.mlkit:face-detection, not served), as facedetector.FaceDetectorCreator uses it.
package xa;

/** The detector options in the detector's own terms. */
public final class lb_2 {
    public final gb_2 classifications;
    public final hb_2 contours;
    public final boolean tracking;
    public final ib_2 landmarks;
    public final float minFaceSize;
    public final jb_2 performance;

    lb_2(fb_2 b) {
        classifications = b.classifications;
        contours = b.contours;
        tracking = b.tracking;
        landmarks = b.landmarks;
        minFaceSize = b.minFaceSize;
        performance = b.performance;
    }
}
