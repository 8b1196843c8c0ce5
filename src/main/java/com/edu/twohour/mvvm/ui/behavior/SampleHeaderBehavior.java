/*
 * Slides a LinearLayout header up and down in response to vertical nested scrolls from a
 * RecyclerView, taking the scroll while the list's first item is fully visible. Two flags are
 * cleared on each touch-down. They record whether the header reached its hidden position during
 * this gesture and whether the list came back to its top. canHeaderMove uses both flags to decide
 * whether the header may still move. lastFirstVisibleItem carries the previous fully visible
 * position from one pre-scroll call to the next.
 */
package com.edu.twohour.mvvm.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SampleHeaderBehavior extends CoordinatorLayout.Behavior<LinearLayout> {
    private boolean headerHidden;
    private boolean topReached;
    private int lastFirstVisibleItem = -1;

    public SampleHeaderBehavior() {
    }

    @SuppressWarnings("unused")
    public SampleHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean canHeaderMove(View header, float yConsumed) {
        // Returns false when scrolling up with a positive delta while the header sits exactly at
        // minus its height and headerHidden was not set in this gesture. In every other case the
        // header may move unless topReached is set.
        if (yConsumed > 0 && header.getTranslationY() == -header.getHeight() && !headerHidden) {
            return false;
        } else
            return !topReached;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, LinearLayout child, MotionEvent ev) {
        // Each new gesture clears both flags, so a hide or top arrival in an earlier gesture does
        // not block movement.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            topReached = false;
            headerHidden = false;
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        if (target instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) target;
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisible = manager.findFirstCompletelyVisibleItemPosition();
            // topReached is set only when the first fully visible item becomes 0 after having been
            // greater, meaning the list scrolled back to its top. The initial value of -1 never
            // triggers it.
            if (firstVisible == 0 && firstVisible < lastFirstVisibleItem) {
                topReached = true;
            }
            float yConsumed = dy;
            // Example: with height 300 and translation -100, a dy of 250 gives -350, which is
            // clamped to -300 and marks the header hidden; a dy of -150 gives 50, which is clamped
            // to 0. The full dy is reported as consumed even when clamped.
            if (canHeaderMove(child, yConsumed) && firstVisible == 0) {
                float finalValue = child.getTranslationY() - yConsumed;
                if (finalValue < -child.getHeight()) {
                    finalValue = -child.getHeight();
                    headerHidden = true;
                } else if (finalValue > 0) {
                    finalValue = 0;
                }
                child.setTranslationY(finalValue);
                consumed[1] = (int) yConsumed;
            }
            lastFirstVisibleItem = firstVisible;
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
}
