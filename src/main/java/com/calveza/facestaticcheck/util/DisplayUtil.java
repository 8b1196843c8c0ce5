/*
 * Converts between Bitmap and Base64 text for face photos. bitmapToBase64 encodes the bitmap as a
 * JPEG and base64ToBitmap decodes that text back into a bitmap. Null goes in and null comes out in
 * both directions.
 */
package com.calveza.facestaticcheck.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Face photos as Base64 text: JPEG at quality 100, without line breaks.
 */
public class DisplayUtil {

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Returns null for empty or undecodable text.
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            // DEFAULT accepts text with or without line breaks. Malformed Base64 throws
            // IllegalArgumentException, while bytes that are not an image make decodeByteArray
            // return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
