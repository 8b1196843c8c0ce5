// Stand-in for an ML Kit / Guava internal class that the copied ML Kit fragments in vision.face
// use (com.google.mlkit:face-detection, not served).
package vision.face;

final class Checks {
    static void checkState(boolean state, String message) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }

    static int checkElementIndex(int index, int size, String desc) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(desc + " (" + index + ") must be in [0, " + size + ")");
        }
        return index;
    }
}
