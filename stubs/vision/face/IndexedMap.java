// Stand-in for an ML Kit / Guava internal class that the copied ML Kit fragments in vision.face
// use (com.google.mlkit:face-detection, not served).
package vision.face;

import java.util.ArrayList;
import java.util.List;

/** Keys by insertion index; each removal moves modCount on by 32, as its iterators expect. */
class IndexedMap {
    final List<Object> keys = new ArrayList<>();
    int modCount;

    int firstEntryIndex() {
        return keys.isEmpty() ? -1 : 0;
    }

    int nextEntryIndex(int index) {
        return index + 1 < keys.size() ? index + 1 : -1;
    }

    void remove(Object key) {
        if (keys.remove(key)) {
            modCount += 32;
        }
    }

    static Object keyAt(IndexedMap map, int index) {
        return map.keys.get(index);
    }
}
