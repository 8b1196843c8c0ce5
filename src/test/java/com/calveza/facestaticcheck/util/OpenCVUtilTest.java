/*
 * Robolectric test that first gets the FaceCheckEngine instance, which loads OpenCV, and then
 * calls OpenCVUtil on generated 64x64 bitmaps. detect must flag a flat gray image but not a
 * checkered one. compareFace of two identical checkered images must return 1.0.
 */
package com.calveza.facestaticcheck.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calveza.facestaticcheck.engine.FaceCheckEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine loads OpenCV (org.openpnp natives) and judges sharpness and histogram
 * likeness with it.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenCVUtilTest {

    /**
     * When checkered is true, pixels alternate white and gray in 4x4 squares. For example x=0..3,
     * y=0..3 gives (0+0)%2 == 0 and is white, while x=4..7, y=0..3 gives 1 and is gray. When
     * false, every pixel is gray, so there are no edges at all.
     */
    private static Bitmap image(boolean checkered) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                bitmap.setPixel(x, y, checkered && (x / 4 + y / 4) % 2 == 0 ? Color.WHITE : Color.GRAY);
            }
        }
        return bitmap;
    }

    @Test
    public void flatImageIsBlurredAndSharpOneIsNot() {
        FaceCheckEngine.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(OpenCVUtil.detect(image(false)).isHasError());
        assertFalse(OpenCVUtil.detect(image(true)).isHasError());
        // Identical inputs must compare to 1.0 within 1e-6.
        assertEquals(1.0, OpenCVUtil.compareFace(image(true), image(true)), 1e-6);
    }
}
