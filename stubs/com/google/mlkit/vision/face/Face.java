// Stand-in for ML Kit's detected Face (com.google.mlkit face-detection, not served).
package com.google.mlkit.vision.face;

import java.util.ArrayList;
import java.util.List;

public class Face {
    /**
     * Nothing ever fills this list, so every landmark lookup gives null.
     */
    private final List<FaceLandmark> landmarks = new ArrayList<>();

    public FaceLandmark getLandmark(int type) {
        for (FaceLandmark landmark : landmarks) {
            if (landmark.getLandmarkType() == type) {
                return landmark;
            }
        }
        return null;
    }

    public List<FaceLandmark> getAllLandmarks() {
        return landmarks;
    }
}
