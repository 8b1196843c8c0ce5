/*
 * Subclass of StubBase whose constructor passes null to its superclass.
 */
package vision.face;

final class ChildStub extends StubBase {
    ChildStub(EmptyStubB emptyStubB) {
        super(null);
    }

}
