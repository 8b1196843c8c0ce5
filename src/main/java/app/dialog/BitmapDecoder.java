package app.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Decodes the image code the server sends (Base64, with or without a data: prefix) into a Bitmap.
 */
public final class BitmapDecoder {
    private static final BitmapDecoder INSTANCE = new BitmapDecoder();

    public static BitmapDecoder getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the text is not a picture.
     */
    public Bitmap decode(String image) {
        if (image == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
