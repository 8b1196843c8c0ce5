/*
 * Extends `SwipeRefreshLayout` and stops intercepting a gesture once it moves sideways further
 * than the touch slop and more than it moves vertically. The horizontal drag then reaches child
 * views instead of starting a refresh. The drag flag is cleared on down, up and cancel, so each
 * new gesture is judged afresh.
 */
package com.brilaza.twohour.mvvm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private float downX, downY;
    private boolean isDragging;
    private int touchSlop;

    protected VpSwipeRefreshLayout() {
        super(null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal, every later move in it is left to the
                // children.
                if (isDragging) {
                    return false;
                }

                float moveY = ev.getY();
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(moveY - downY);
                // For example, with a slop of 8, a move of dx 30 and dy 10 counts as horizontal,
                // while dx 30 and dy 40 goes to the refresh logic.
                if (dx > touchSlop && dx > dy) {
                    isDragging = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
