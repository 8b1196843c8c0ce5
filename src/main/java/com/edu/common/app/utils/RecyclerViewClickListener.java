/*
 * Lets a GestureDetector decide which touches the RecyclerView intercepts; the other two callbacks
 * only log.
 */
package com.edu.common.app.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import logging.LogUtils;

import crypto.StringMixer;

public class RecyclerViewClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning true makes the RecyclerView send the rest of that gesture to onTouchEvent
        // instead of to its children.
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        LogUtils.info(StringMixer.decode("", ""));
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        LogUtils.info(StringMixer.decode("", ""));
    }

    public interface OnItemClickListener {
    }
}
