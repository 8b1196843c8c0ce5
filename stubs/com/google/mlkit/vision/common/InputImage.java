// Stand-in for ML Kit's InputImage (com.google.mlkit, not served): the image handed to the
// stand-in face detector.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

public class InputImage {
    private InputImage() {
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage();
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage();
    }
}
