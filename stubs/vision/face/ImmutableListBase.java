// Stand-in for an ML Kit / Guava internal class that the copied ML Kit fragments in vision.face
// use (com.google.mlkit:face-detection, not served).
package vision.face;

import java.util.AbstractList;

/** An immutable list over a slice of an array. */
abstract class ImmutableListBase<E> extends AbstractList<E> {
    abstract int copyInto(Object[] dst, int offset);

    abstract int getLength();

    abstract int getOffset();

    abstract Object[] internalArray();
}
