// Stand-in for ML Kit's InputImage (ML Kit is not served): holds a camera frame and its rotation.
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {
    private final int rotationDegrees;

    private InputImage(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(rotationDegrees);
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
