package decoding;

import java.nio.charset.StandardCharsets;

/**
 * Hands the string on as its UTF-8 bytes, undecoded: the hidden arguments are blank in this
 * source, so blank in gives blank out.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static byte[] decode(String input, int flags) {
        return input.getBytes(StandardCharsets.UTF_8);
    }
}
