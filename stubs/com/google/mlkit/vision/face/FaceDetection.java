// Stand-in for ML Kit's FaceDetection (com.google.mlkit.vision.face), which no reachable registry
// serves. There is no face engine here: the detector finds no face in any frame.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class FaceDetection {
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return image -> Tasks.forResult(new ArrayList<>());
    }
}
