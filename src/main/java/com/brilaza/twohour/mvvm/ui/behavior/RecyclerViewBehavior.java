/*
 * Keeps a RecyclerView placed directly below a LinearLayout sibling inside a CoordinatorLayout,
 * moving it again each time that sibling changes size, position or translation.
 */
package com.brilaza.twohour.mvvm.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewBehavior extends CoordinatorLayout.Behavior<RecyclerView> {

  public RecyclerViewBehavior() {
  }

  public RecyclerViewBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, RecyclerView child, View dependency) {
    // Every LinearLayout sibling of the list is treated as a dependency, not just one specific
    // header.
    return dependency instanceof LinearLayout;
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, RecyclerView child,
      View dependency) {
    // This is the header's visible bottom edge: height 200 with translation -150 gives 50, and a
    // full hide at -200 gives 0. Negative results are clamped to 0, so the list never moves above
    // the parent's top.
    float y = dependency.getHeight() + dependency.getTranslationY();
    y = y < 0 ? 0 : y;
    child.setY(y);
    // Returning true tells CoordinatorLayout that the child's position changed.
    return true;
  }
}
