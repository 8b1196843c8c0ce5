// Stand-in for the SDK's argument-check helper (package checks, not served): rejects null.
package checks;

public final class ArgumentChecks {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
