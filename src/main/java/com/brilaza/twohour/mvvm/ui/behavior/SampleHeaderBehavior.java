/*
 * Slides a LinearLayout header up and down in response to vertical nested scrolls from a
 * RecyclerView. While the list's first item is fully visible, the scroll is consumed, so the
 * header moves and the list does not. Three fields carry state between calls. reachedTop and
 * headerHidden live for one gesture and are reset on each ACTION_DOWN. lastFirstVisiblePosition
 * remembers what the previous pre-scroll saw, so that a return to the top of the list can be
 * detected.
 */
package com.brilaza.twohour.mvvm.ui.behavior;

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

  /**
   * Set during a gesture once item 0 becomes fully visible again after having been scrolled out.
   * While it is set, no scroll is consumed until the next finger-down, so the header does not
   * reappear in that same gesture.
   */
  private boolean reachedTop;
  /**
   * Starts at -1, so the first event can never count as a return to the top (0 < -1 is false).
   */
  private int lastFirstVisiblePosition = -1;
  /**
   * Set when a consumed scroll clamps the header to exactly its full height above its origin.
   */
  private boolean headerHidden;

  public SampleHeaderBehavior() {
  }

  public SampleHeaderBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
      @NonNull LinearLayout child,
      @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
    // Only vertical nested scrolls are accepted, so horizontal ones never reach onNestedPreScroll.
    return ((axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0);
  }

  /**
   * Returns false when reachedTop is set. It also returns false for an upward drag (dy > 0) when
   * the header already sits at -height and headerHidden is not set, meaning it was fully hidden
   * before this gesture began.
   */
  private boolean shouldConsumeScroll(View statusBarHeaderView, float dy) {
    boolean hidden = dy > 0
        && statusBarHeaderView.getTranslationY() == -statusBarHeaderView.getHeight()
        && !headerHidden;

    return !hidden && !reachedTop;
  }

  @Override
  public boolean onInterceptTouchEvent(CoordinatorLayout parent, LinearLayout child, MotionEvent ev) {

    // Each new touch clears the per-gesture flags, so the previous gesture's state never blocks
    // the next one.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      reachedTop = false;
      headerHidden = false;
    }

    return super.onInterceptTouchEvent(parent, child, ev);
  }

  @Override
  public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
      @NonNull LinearLayout child, @NonNull View target, int dx, int dy,
      @NonNull int[] consumed, int type) {
    super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

    if (target instanceof RecyclerView) {
      RecyclerView.LayoutManager layoutManager = ((RecyclerView) target).getLayoutManager();

      int completelyVisibleItemPosition =
          ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();

      if (completelyVisibleItemPosition == 0
          && completelyVisibleItemPosition < lastFirstVisiblePosition) {
        // the first item came back into full view after the list had scrolled past it
        reachedTop = true;
      }

      // Consumption also needs item 0 to be fully visible, so the header moves only while the list
      // is at its top. A result of -1 (no fully visible item) never matches.
      if (shouldConsumeScroll(child, dy) && completelyVisibleItemPosition == 0) {
        // A positive dy moves the header up. Example: height 120, translation -100 and dy 30 give
        // -130, which is clamped to -120 and sets headerHidden. Translation -20 with dy -50 gives
        // 30, which is clamped to 0.
        float tempY = child.getTranslationY() - dy;

        if (tempY < -child.getHeight()) {
          tempY = -child.getHeight();
          headerHidden = true;
        } else if (tempY > 0) {
          tempY = 0;
        }
        child.setTranslationY(tempY);

        // The whole dy is reported as consumed, so the RecyclerView does not scroll by this step.
        consumed[1] = dy;
      }

      // Updated after both checks, so the next event compares against this one.
      lastFirstVisiblePosition = completelyVisibleItemPosition;
    }
  }
}
