/*
 * Runnable that captures an image, extra data, a timestamp and a listener. When run, it passes all
 * four to its owning TaskRunner's handleTimed.
 */
package vision.face;

public final class DetectionTask implements Runnable {
    public final TaskRunner owner;
    public final TaskInput image;
    public final Object data;
    public final long timestamp;
    public final com.google.mlkit.vision.face.internal.e_2 listener;

    /**
     * The trailing byte array is accepted but not stored.
     */
    public DetectionTask(
            TaskRunner owner,
            TaskInput image,
            Object data,
            long timestamp,

            com.google.mlkit.vision.face.internal.e_2 listener,
            byte[] unused
    ) {

        this.owner = owner;
        this.image = image;
        this.data = data;

        this.timestamp = timestamp;
        this.listener = listener;
    }

    @Override
    public final void run() {

        owner.handleTimed(this.image, this.data, this.timestamp, this.listener);
    }
}
