// Stand-in for an ML Kit bundled face-detector internal class (obfuscated package xa of
// com.google.mlkit:face-detection, not served), as facedetector.FaceDetectorCreator uses it.
package xa;

/** Creates the detector for a configuration (a facedetector.DetectorConfig). */
public interface bh_2 {
    void c(Object config, ec_2 type);
}
