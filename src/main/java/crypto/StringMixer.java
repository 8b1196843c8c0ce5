package crypto;

import decoding.StringDecoder;
import mixing.ByteMixer;

public final class StringMixer {

    private static final ByteMixer codec = new ByteMixer();

    /**
     * Both strings are decoded the same way, with argument 0, before mixing.
     */
    public static String mix(String first, String second) {
        byte[] firstBytes = StringDecoder.decode(first, 0);
        byte[] secondBytes = StringDecoder.decode(second, 0);
        return codec.mix(firstBytes, secondBytes);
    }

    /**
     * The form that com.edu.common calls; the same mix of the two strings.
     */
    public static String decode(String first, String second) {
        return mix(first, second);
    }
}
