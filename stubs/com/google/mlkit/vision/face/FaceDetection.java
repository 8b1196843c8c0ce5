// Stand-in for ML Kit's FaceDetection entry point (com.google.mlkit face-detection, not served).
package com.google.mlkit.vision.face;

public final class FaceDetection {
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
