// Stand-in for an ML Kit bundled face-detector internal class (obfuscated package xa of
// com.google.mlkit:face-detection, not served), as facedetector.FaceDetectorCreator uses it.
package xa;

public enum ec_2 {
    ON_DEVICE_FACE_CREATE, OPTIONAL_MODULE_FACE_DETECTION_CREATE
}
