/*
 * Runs a unit of work as a Runnable: run hands off to the subclass's doTask. doTask reads its
 * inputs from a key-value parameter map filled through set or setTaskParam. It records its outcome
 * in status, result, json and exception. Progress and cancellation reach an optional OnListener
 * through update and onCanceled, and both do nothing while no listener is set.
 */
package com.calveza.facestaticcheck.task;

import android.os.Looper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class Task implements Runnable, Serializable {

    public static final int ERROR = -1;

    public static final int SUCCESS = 0;

    public static final int CANCEL = 1;

    protected String exception;

    protected String json;

    private OnListener onListener;

    protected Object result;

    protected int status;

    protected Map taskParam;

    protected int uniqueID;

    /** 创建时是否处于主线程，可通过 setIsMainThread 修改 */
    private boolean isMainThread = (Looper.myLooper() == Looper.getMainLooper());

    public abstract Task doTask();

    public String getException() {
        return exception;
    }

    public String getJson() {
        return json;
    }

    /**
     * Returns null when no map exists or the key is absent. Otherwise the value is cast unchecked
     * to the caller's T, so a wrong type shows up as a ClassCastException where the caller assigns
     * it.
     */
    public <T> T getParam(String key) {
       return hasParam() ? (taskParam.get(key) == null ? null : (T) taskParam.get(key)) : null;
    }

    /**
     * Reads the value stored under the key "respone", so this stays null until set is called with
     * that exact spelling.
     */
    public <T> T getRespone() {
        return getParam("respone");
    }

    public <T> T getResult() {
        return (T) result;
    }

    public int getStatus() {
        return this.status;
    }

    public Map getTaskParam() {
        return this.taskParam;
    }

    public int getUniqueID() {
        return this.uniqueID;
    }

    public boolean hasParam() {
        return taskParam != null;
    }

    public boolean isMainThread() {
        return isMainThread;
    }

    /**
     * Status becomes CANCEL only when a listener is present; without one this call changes
     * nothing.
     */
    protected final void onCanceled() {
        if (onListener != null) {
            status = CANCEL;
            this.onListener.onCanceled();
        }
    }

    @Override
    public void run() {
        doTask();
    }

    /**
     * Creates a HashMap on first use, and a repeated key overwrites its earlier value. Returns
     * this so calls can be chained.
     */
    public Task set(String key, Object object) {
        if (taskParam == null) {
            taskParam = new HashMap();
        }
        taskParam.put(key, object);
        return this;
    }

    public void setException(final String exception) {
        this.exception = exception;
    }

    public void setIsMainThread(final boolean isMainThread) {
        this.isMainThread = isMainThread;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    public void setResult(Object object) {
        this.result = object;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Replaces the whole map, dropping values added through set; passing null makes hasParam
     * false.
     */
    public Task setTaskParam(Map taskParam) {
        this.taskParam = taskParam;
        return this;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    /**
     * status starts at the int default 0, which equals SUCCESS, so a new task reports success
     * before anything sets its status.
     */
    public boolean success() {
        return status == SUCCESS;
    }

    /**
     * Passes key and values to the listener unchanged; without a listener the update is dropped.
     */
    protected final void update(int key, Object... objects) {
        if (onListener != null) {
            this.onListener.onUpdate(key, objects);
        }
    }

    public interface OnListener {
        void onCanceled();

        void onUpdate(int key, Object... objects);
    }
}
