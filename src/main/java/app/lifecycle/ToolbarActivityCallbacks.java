/*
 * Tracks activities in the shared AppManager and sets up a toolbar on each activity the first time
 * it starts. Start adds the activity and wires the toolbar, resume marks it current, stop clears
 * current only if it is still this activity, and destroy removes it and drops the toolbar flag.
 * The flag lives in the activity's intent extras, so toolbar setup runs once per intent even
 * though onActivityStarted fires on every return to the foreground.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import logging.LogUtils;

import com.brilaza.systemjx.R;
import com.edu.common.app.AppManager;

public class ToolbarActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private AppManager appManager;

    public ToolbarActivityCallbacks(AppManager appManager) {
        this.appManager = appManager;
    }

    private void initToolbar(Activity activity) {
        // Without this check, each restart would set the action bar again and attach another
        // navigation listener.
        if (activity.getIntent().getBooleanExtra("isInitToolbar", false)) {
            return;
        }
        activity.getIntent().putExtra("isInitToolbar", true);

        if (activity.findViewById(R.id.toolbar) != null) {
            // AppCompat activities need the androidx Toolbar and the support action bar, while
            // others use the platform Toolbar class under the same view id.
            if (activity instanceof AppCompatActivity) {
                Toolbar toolbar = activity.findViewById(R.id.toolbar);
                ((AppCompatActivity) activity).setSupportActionBar(toolbar);
                ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(false);
                toolbar.setNavigationOnClickListener((View view) -> {
                    activity.onBackPressed();
                });
            } else {
                android.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
                activity.setActionBar(toolbar);
                activity.getActionBar().setDisplayShowTitleEnabled(false);
                toolbar.setNavigationOnClickListener((View view) -> {
                    activity.onBackPressed();
                });
            }
        }

        if (activity.findViewById(R.id.toolbar_title) != null) {
            ((TextView) activity.findViewById(R.id.toolbar_title)).setText(activity.getTitle());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtils.e("%s - onActivityCreated", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtils.e("%s - onActivityStarted", activity);
        appManager.addActivity(activity);
        initToolbar(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtils.e("%s - onActivityResumed", activity);
        appManager.setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtils.e("%s - onActivityPaused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtils.e("%s - onActivityStopped", activity);
        // A newer activity may already have resumed and become current before this one stops, so
        // the current activity is cleared only when it is still this one.
        if (appManager.getCurrentActivity() == activity) {
            appManager.setCurrentActivity(null);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtils.e("%s - onActivitySaveInstanceState", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtils.e("%s - onActivityDestroyed", activity);
        // Clears the flag when the activity is destroyed, so an instance that reuses this intent
        // runs toolbar setup again.
        activity.getIntent().removeExtra("isInitToolbar");
        appManager.removeActivity(activity);
    }
}
