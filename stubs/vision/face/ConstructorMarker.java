// Stand-in for an ML Kit / Guava internal class that the copied ML Kit fragments in vision.face
// use (com.google.mlkit:face-detection, not served).
package vision.face;

final class ConstructorMarker {
}
