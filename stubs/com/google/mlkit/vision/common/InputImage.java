// Stand-in for ML Kit's InputImage (com.google.mlkit.vision.common), which no reachable registry
// serves: it only carries the camera frame to the stand-in face detector.
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {
    private InputImage() {
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage();
    }
}
