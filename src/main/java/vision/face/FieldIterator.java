/*
 * Walks an IndexedMap by entry index, and each subclass decides what valueAt yields for an index.
 * The iterator takes a snapshot of the map's modification count and fails fast when the map
 * changes outside it.
 */
package vision.face;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** An {@link Iterator} over the entries of an {@link IndexedMap}, each mapped through {@link #valueAt}. */
abstract class FieldIterator implements Iterator {
  final IndexedMap map;

  int expectedModCount;

  /**
   * A negative value means iteration is finished.
   */
  int nextIndex;

  /**
   * Set to -1 when there is no element that remove may delete.
   */
  int lastIndex;

  FieldIterator(IndexedMap map, ConstructorMarker unused) {
    this.map = map;
    this.expectedModCount = map.modCount;
    this.nextIndex = map.firstEntryIndex();
    this.lastIndex = -1;
  }

  private final void checkModCount() {
    if (map.modCount != expectedModCount) {
      throw new ConcurrentModificationException();
    }
  }

  @Override
  public final boolean hasNext() {
    return nextIndex >= 0;
  }

  abstract Object valueAt(int index);

  @Override
  public final Object next() {
    // The check runs before hasNext, so a stale iterator fails even when it is at the end.
    checkModCount();
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    lastIndex = nextIndex;
    Object result = valueAt(lastIndex);
    // The value is read before advancing, so valueAt always sees the index being returned.
    nextIndex = map.nextEntryIndex(nextIndex);
    return result;
  }

  @Override
  public final void remove() {
    checkModCount();
    Checks.checkState(lastIndex >= 0, "no calls to next() since the last call to remove()");
    // stays in step with the map's modification count after the removal below
    expectedModCount += 32;
    IndexedMap map = this.map;
    map.remove(IndexedMap.keyAt(map, lastIndex));
    nextIndex--;
    // The reset makes a second remove without an intervening next fail the state check.
    lastIndex = -1;
  }
}
