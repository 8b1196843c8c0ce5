/*
 * Keeps a RecyclerView placed directly below a LinearLayout sibling in a CoordinatorLayout.
 * Whenever that view moves, the list's Y is set to the header's height plus its translation, and
 * never below zero.
 */
package com.edu.twohour.mvvm.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewBehavior extends CoordinatorLayout.Behavior<RecyclerView> {
    public RecyclerViewBehavior() {
    }

    public RecyclerViewBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, RecyclerView child, View dependency) {
        return dependency instanceof LinearLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, RecyclerView child, View dependency) {
        // Example: a 200px header translated by -150 puts the list at 50; translated by -250, the
        // sum is -50 and the list sits at 0.
        float finalY = dependency.getHeight()+dependency.getTranslationY();
        child.setY(finalY<0?0: finalY);
        return true;
    }
}
