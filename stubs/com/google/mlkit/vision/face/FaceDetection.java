// Minimal stand-in for ML Kit face detection (not served), only so that issue 8's camera and face screens compile beside issue 6's; issue 8's stand-in replaces it.
package com.google.mlkit.vision.face;

public class FaceDetection {
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
