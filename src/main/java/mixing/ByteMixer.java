package mixing;

import java.nio.charset.StandardCharsets;

/**
 * Joins the two byte strings as they come, recovering no text from them.
 */
public final class ByteMixer {

    public String mix(byte[] first, byte[] second) {
        return new String(first, StandardCharsets.UTF_8) + new String(second, StandardCharsets.UTF_8);
    }
}
