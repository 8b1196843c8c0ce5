package com.veltefen.idocr.device;

public class StringPadder {
    // Pads ids up to 17 characters; the SDK's pad character is not known from the code, "0" is used.
    public static String padding(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append('0');
        }
        return sb.toString();
    }

    // What the SDK strips from decrypted text is not known from the code; surrounding blanks only.
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }
}
