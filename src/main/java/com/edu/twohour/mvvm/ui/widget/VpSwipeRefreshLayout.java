/*
 * Lets horizontal swipes inside a SwipeRefreshLayout pass to its children instead of starting a
 * refresh. The DOWN event records the start point. The first MOVE whose horizontal distance beats
 * both the touch slop and the vertical distance marks the gesture as a drag, and interception is
 * declined for the rest of the gesture. Other events go to SwipeRefreshLayout's own handling.
 */
package com.edu.twohour.mvvm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 描述：此View的作用为
 * 用ViewPager和SwipeRefreshLayout嵌套处理滑动冲突
 */
//先问过上级组件 是否可以分给 子View 这个事件

    public class VpSwipeRefreshLayout extends SwipeRefreshLayout{

    private float downY;
    private float downX;
    private boolean isDragging;
    /**
     * Slop in pixels; it is set only by the two-argument constructor.
     */
    private int touchSlop;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downY = event.getY();
                downX = event.getX();
                isDragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once a horizontal drag is found, every later MOVE is declined until UP, CANCEL
                // or the next DOWN clears the flag.
                if (isDragging) {
                    return false;
                }
                float y = event.getY();
                float x = event.getX();
                float difX = Math.abs(x - downX);
                float difY = Math.abs(y - downY);
                // Down at (100,100), move to (130,110), slop 24: difX 30 beats 24 and difY 10, so
                // the move is horizontal.
                if (difX > touchSlop && difX > difY) {
                    isDragging = true;
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                isDragging = false;
                break;
            }
        }

        // Vertical or short moves reach the parent class's pull-to-refresh check.
        return super.onInterceptTouchEvent(event);

    }

    /**
     * Leaves touchSlop at 0, so here any move more horizontal than vertical counts.
     */
    protected VpSwipeRefreshLayout() {
        super(null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


}
