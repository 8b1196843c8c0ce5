/*
 * Keeps a process-wide list of open activities in the order they were added, plus a separately set
 * current activity, and uses them to show snackbars and to close the app. Changes to the list lock
 * on the AppManager class object, and the list itself is created on first access through
 * getActivities. showSnackbar prefers the current activity, falls back to the last added one, and
 * does its view work on the main thread.
 */
package com.edu.common.app;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import androidx.annotation.Nullable;

import logging.LogUtils;

import com.google.android.material.snackbar.Snackbar;

import crypto.StringMixer;
import crypto.ViewIds;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.functions.Action;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class AppManager {
    protected final String tag = AppManager.class.getSimpleName();
    /**
     * Volatile so the unlocked first check in getInstance never sees a partly built object.
     */
    private static volatile AppManager instance;
    private List<Activity> activities;
    private Activity currentActivity;
    private Application application;

    private AppManager() {
    }

    public static AppManager getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists, and the second
        // check stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;

    }

    public void addActivity(Activity activity) {
        synchronized (AppManager.class) {
            // Duplicates are skipped, so re-adding A to [A, B] leaves the order unchanged and B
            // stays on top.
            if (!getActivities().contains(activity))
                getActivities().add(activity);
        }
    }

    public void exitApp() {
        try {
            finishAllActivities();
            android.os.Process.killProcess(android.os.Process.myPid());//获取PID
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Activity> getActivities() {
        if (activities == null) {
            activities = new LinkedList<>();
        }
        return activities;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 获取栈顶Activity
     */
    @Nullable
    public Activity getTopActivity() {
        // Null means getActivities never ran and nothing was registered, so it warns and returns
        // null without creating the list.
        if (activities == null) {
            LogUtils.tag(tag).warn(StringMixer.decode("", ""));
            return null;
        }
        if (activities.size() > 0) {
            return activities.get(activities.size() - 1);
        }
        return null;
    }

    public AppManager setApplication(Application app) {
        application = app;
        return instance;
    }

    public void finishAllActivities() {
        synchronized (AppManager.class) {
            for (Iterator<Activity> it = getActivities().iterator(); it.hasNext(); ) {
                Activity activity = it.next();
                // Removing through the iterator before finish() keeps the iterator valid, and a
                // later removeActivity for this activity then finds nothing to remove.
                it.remove();
                activity.finish();
            }
        }
    }

    public void removeActivity(Activity activity) {
        if (activities == null) {
            LogUtils.tag(tag).warn(StringMixer.decode("", ""));
            return;
        }
        synchronized (AppManager.class) {
            if (activities.contains(activity))
                activities.remove(activity);
        }
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void showSnackbar(final String message, final boolean isLong) {
        // This early exit turns a call made when no activity is known into a logged warning only.
        Activity activity = getCurrentActivity() != null ? getCurrentActivity() : getTopActivity();
        if (activity == null) {
            LogUtils.tag(tag).warn(StringMixer.decode("", ""));
            return;
        }
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Looked up again because the action runs later on the main thread, when the
                // current or top activity may have changed.
                Activity act = getCurrentActivity() != null ? getCurrentActivity() : getTopActivity();
                Snackbar snackbar = Snackbar.make(act.getWindow().getDecorView().findViewById(android.R.id.content), message, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
                // Lets the snackbar text, found by the id in ViewIds.snackbarText, wrap over
                // several lines instead of one.
                TextView tv = snackbar.getView().findViewById(ViewIds.snackbarText);
                tv.setSingleLine(false);
                snackbar.show();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }


    @Deprecated
    public interface HandleListener {
    }
}
