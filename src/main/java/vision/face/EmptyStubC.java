/*
 * Declares a second empty public final class with no members.
 */
package vision.face;

public final class EmptyStubC {
}
