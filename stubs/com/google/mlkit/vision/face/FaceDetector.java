// Minimal stand-in for ML Kit face detection (not served), only so that issue 8's camera and face screens compile beside issue 6's; issue 8's stand-in replaces it.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;
import java.util.List;

public class FaceDetector {
    public Task<List<Face>> process(InputImage image) {
        return Tasks.forResult(Collections.emptyList());
    }

    public void close() {
    }
}
