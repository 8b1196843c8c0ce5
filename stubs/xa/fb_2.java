// Stand-in for an ML Kit bundled face-detector internal class (obfuscated package xa of
// com.google.mlkit:face-detection, not served), as facedetector.FaceDetectorCreator uses it.
package xa;

/** Builder of lb_2. */
public final class fb_2 {
    gb_2 classifications;
    hb_2 contours;
    boolean tracking;
    ib_2 landmarks;
    float minFaceSize;
    jb_2 performance;

    public fb_2 a(gb_2 value) {
        classifications = value;
        return this;
    }

    public fb_2 b(hb_2 value) {
        contours = value;
        return this;
    }

    public fb_2 c(boolean value) {
        tracking = value;
        return this;
    }

    public fb_2 d(ib_2 value) {
        landmarks = value;
        return this;
    }

    public fb_2 e(float value) {
        minFaceSize = value;
        return this;
    }

    public fb_2 f(jb_2 value) {
        performance = value;
        return this;
    }

    public lb_2 k() {
        return new lb_2(this);
    }
}
