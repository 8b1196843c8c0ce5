// Minimal stand-in for ML Kit face detection (not served), only so that issue 8's camera and face screens compile beside issue 6's; issue 8's stand-in replaces it.
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage();
    }
}
