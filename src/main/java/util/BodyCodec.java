package util;

/**
 * Codec of request bodies, replies, the login "authKey" and app QR codes. The app's cipher rests on
 * the hidden strings of crypto.StringMixer, which are blank in this source, so no key is applied:
 * both directions hand the text on unchanged, and null gives "" (callers test length() > 0).
 */
public class BodyCodec {

    public static String encode(String text) {
        return text == null ? "" : text;
    }

    public static String decode(String text) {
        return text == null ? "" : text;
    }
}
