// Minimal stand-in for ML Kit face detection (not served), only so that issue 8's camera and face screens compile beside issue 6's; issue 8's stand-in replaces it.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static class Builder {
        public Builder setLandmarkMode(int mode) { return this; }
        public Builder setClassificationMode(int mode) { return this; }
        public Builder setPerformanceMode(int mode) { return this; }
        public Builder setContourMode(int mode) { return this; }
        public FaceDetectorOptions build() { return new FaceDetectorOptions(); }
    }
}
