/*
 * Non-instantiable helper holding a logger, a shared empty state, and a check for null or empty
 * strings.
 */
package vision.face;

import java.util.logging.Logger;

import javax.annotation.CheckForNull;

final class Strings  {
    private static final Logger logger = Logger.getLogger(
            Strings.class.getName());

    private static final SharedState EMPTY_STATE = new SharedState(null);

    private Strings() {
    }

    /**
     * A whitespace-only string counts as non-empty.
     */
    static boolean isNullOrEmpty(@CheckForNull String string) {
        return string == null || string.isEmpty();
    }
}
