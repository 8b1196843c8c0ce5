// Stand-in for ML Kit's FaceDetector (a face engine, not served): no engine runs, so every frame gives no face.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    public Task<List<Face>> process(InputImage image) {
        return new Task<>(new ArrayList<>(), null);
    }

    public void close() {
    }
}
