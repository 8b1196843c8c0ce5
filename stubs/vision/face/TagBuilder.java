// Stand-in for an ML Kit / Guava internal class that the copied ML Kit fragments in vision.face
// use (com.google.mlkit:face-detection, not served).
package vision.face;

/** Builds the protobuf tag property of a field descriptor. */
final class TagBuilder {
    private int tag;

    TagBuilder tag(int tag) {
        this.tag = tag;
        return this;
    }

    Integer build() {
        return tag;
    }
}
