// Stand-in for ML Kit's FaceDetectorOptions (ML Kit is not served): the detector's settings.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static class Builder {
        public Builder setClassificationMode(int mode) {
            return this;
        }

        public Builder setContourMode(int mode) {
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public Builder setPerformanceMode(int mode) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
