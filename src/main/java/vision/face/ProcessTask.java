/*
 * Runnable that stores an input and a listener and, when run, hands them to its owning
 * TaskRunner's handle. The byte array constructor argument is not kept.
 */
package vision.face;

public final class ProcessTask implements Runnable {

    public final TaskRunner owner;
    public final TaskInput input;
    public final com.google.mlkit.vision.face.internal.e_2 listener;


    public ProcessTask(TaskRunner owner, TaskInput input, com.google.mlkit.vision.face.internal.e_2 listener, byte[] unused) {
        this.owner = owner;
        this.input = input;
        this.listener = listener;
    }

    @Override
    public final void run() {
        owner.handle(this.input, this.listener);
    }
}
