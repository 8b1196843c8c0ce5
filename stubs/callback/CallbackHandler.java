// Stand-in for the SDK's reflective callback handler base (package callback, not served): the one
// method AppLogExtraProvider overrides.
package callback;

public abstract class CallbackHandler {
    public abstract Object handle(long identifier, String methodName, Object reflectParameter) throws Throwable;
}
