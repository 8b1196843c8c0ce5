// Stand-in for an ML Kit bundled face-detector internal class (obfuscated package xa of
// com.google.mlkit:face-detection, not served), as facedetector.FaceDetectorCreator uses it.
package xa;

public enum cc_2 {
    TYPE_THICK
}
