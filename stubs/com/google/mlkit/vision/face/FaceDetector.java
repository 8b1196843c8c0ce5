// Stand-in for ML Kit's FaceDetector (com.google.mlkit face-detection, not served). No face model
// is here: every image is processed at once and reported with no faces found.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    FaceDetector() {
    }

    public Task<List<Face>> process(InputImage image) {
        return Tasks.forResult(new ArrayList<>());
    }

    public void close() {
    }
}
