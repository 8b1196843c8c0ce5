package vision.face;

/**
 * A view of the first {@code length} elements of the array {@link #elements}. Rather than
 * type-check every element of {@code elements}, we trust our internal callers not to put bad
 * values into it and suppress unchecked warnings.
 */
@SuppressWarnings({"serial", "unchecked"})
final class ArrayImmutableList<E> extends ImmutableListBase<E> {
  // Shared empty list with a zero-length array and length 0.
  static final ImmutableListBase<Object> EMPTY = new ArrayImmutableList(new Object[0], 0);

  final transient Object[] elements;
  private final transient int length;

  // The array is stored, not copied. Its first i elements must not change afterwards, and i must
  // not exceed its length.
  ArrayImmutableList(Object[] elements, int i) {
    this.elements = elements;
    this.length = i;
  }

  @Override
  final int copyInto(Object[] objArr, int i) {
    System.arraycopy(this.elements, 0, objArr, i, this.length);
    return i + this.length;
  }

  @Override
  final int getLength() {
    return this.length;
  }

  @Override
  final int getOffset() {
    return 0;
  }

  @Override
  final Object[] internalArray() {
    return this.elements;
  }

  @Override
  public final E get(int i) {
    // Bounds are checked against length rather than elements.length, so slots past length stay
    // hidden.
    Checks.checkElementIndex(i, this.length, "index");
    E obj = (E) this.elements[i];
    // getClass() throws on a null element, so get never returns null.
    obj.getClass();
    return obj;
  }

  @Override
  public final int size() {
    return this.length;
  }
}
