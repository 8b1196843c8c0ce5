/*
 * Declares an empty package-private final class with no members.
 */
package vision.face;

final class EmptyStubB {
}
