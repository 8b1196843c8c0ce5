/*
 * Logs each fragment lifecycle event at error level through LogUtils, with the fragment's
 * toString() as the subject. It does nothing until it is registered on a FragmentManager. Apart
 * from logging, its only action is in onFragmentCreated, which marks each created fragment as
 * retained.
 */
package com.brilaza.twohour.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import logging.LogUtils;

public class FragmentLifecycleCallbacksImpl extends FragmentManager.FragmentLifecycleCallbacks {
    @Override
    public void onFragmentActivityCreated(FragmentManager fm, Fragment f, @Nullable Bundle savedInstanceState) {
        LogUtils.e("%s - onFragmentActivityCreated", f.toString());
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        LogUtils.e("%s - onFragmentAttached", f.toString());
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, @Nullable Bundle savedInstanceState) {
        LogUtils.e("%s - onFragmentCreated", f.toString());
        // A retained instance survives configuration changes such as rotation, so
        // onFragmentCreated and onFragmentDestroyed do not fire for it then. The attach, detach
        // and view callbacks still fire each time the hosting activity is recreated.
        f.setRetainInstance(true);
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        LogUtils.e("%s - onFragmentDestroyed", f.toString());
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        LogUtils.e("%s - onFragmentDetached", f.toString());
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        LogUtils.e("%s - onFragmentPaused", f.toString());

    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        LogUtils.e("%s - onFragmentResumed", f.toString());
    }

    @Override
    public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
        LogUtils.e("%s - onFragmentSaveInstanceState", f.toString());
    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        LogUtils.e("%s - onFragmentStarted", f.toString());
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        LogUtils.e("%s - onFragmentStopped", f.toString());
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, @Nullable Bundle savedInstanceState) {
        LogUtils.e("%s - onFragmentViewCreated", f.toString());
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        LogUtils.e("%s - onFragmentViewDestroyed", f.toString());
    }
}
