// Stand-in for an ML Kit / Guava internal class that the copied ML Kit fragments in vision.face
// use (com.google.mlkit:face-detection, not served).
package vision.face;

import com.google.mlkit.vision.face.internal.e_2;

/** Runs detection for queued images. */
public interface TaskRunner {
    void handle(TaskInput input, e_2 listener);

    void handleTimed(TaskInput input, Object data, long timestamp, e_2 listener);
}
