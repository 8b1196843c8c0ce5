package com.calveza.facestaticcheck.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each Task's doTask() on a worker thread and hands the finished task to its listener on the
 * main thread. A task that throws ends with status ERROR and the message as its exception.
 */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    public interface OnTaskListener {
        void onFinish(Task task);
    }

    public static TaskManager getInstance() {
        return instance;
    }

    public synchronized void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void exec(Task task, OnTaskListener listener) {
        init();
        executor.execute(() -> {
            try {
                task.doTask();
            } catch (Exception e) {
                task.setStatus(Task.ERROR);
                task.setException(e.getMessage());
            }
            if (listener != null) {
                mainHandler.post(() -> listener.onFinish(task));
            }
        });
    }

    public synchronized void doDestory() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
