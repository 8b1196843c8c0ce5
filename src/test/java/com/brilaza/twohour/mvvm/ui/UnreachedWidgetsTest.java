/*
 * Builds the pull-to-refresh layout and the simple spinner adapter directly in a Robolectric
 * activity, as a screen would, and checks their touch and display behaviour. The first test
 * inflates the layout by class name with an empty attribute set and gives it one child. It then
 * feeds a down and two moves through the statically imported intercepts helper, whose boolean
 * result is asserted as whether the layout takes the touch. The second test gives a spinner an
 * anonymous adapter whose drop-down rows reuse the closed-row builder, then measures and lays out
 * the spinner so its selected row exists.
 */
package com.brilaza.twohour.mvvm.ui;

import static com.edu.twohour.mvvm.ui.UnreachedWidgetsTest.intercepts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilaza.twohour.mvvm.ui.common.AbstractSimpleSpinnerAdapter;
import com.brilaza.twohour.mvvm.ui.widget.VpSwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The old-user refresh layout and spinner adapter, made and used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedWidgetsTest {

    @Test
    public void anInflatedRefreshLayoutTakesAPullDespiteASmallSidewaysWobble() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // createView is given the fully qualified class name with a null prefix, so the layout is
        // built from an attribute set, as inflation from XML would build it.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(activity).createView(
                VpSwipeRefreshLayout.class.getName(), null, Robolectric.buildAttributeSet().build());
        // The layout is given one child to act as the content it pulls over.
        layout.addView(new View(activity));
        // The down sets the starting point for the moves that follow; its own result is not
        // checked.
        intercepts(layout, MotionEvent.ACTION_DOWN, 0, 0);
        // 5 px sideways is within the touch slop, so it is not taken as a sideways drag.
        assertFalse(intercepts(layout, MotionEvent.ACTION_MOVE, 5, 0));
        // A move 100 px down from the same down point is well past the slop, so the layout takes
        // it as a pull even with the same 5 px sideways.
        assertTrue(intercepts(layout, MotionEvent.ACTION_MOVE, 5, 100));
    }

    @Test
    public void aSpinnerShowsTheItemsInTheirRowLayouts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new AbstractSimpleSpinnerAdapter<String>(activity, Arrays.asList("C1", "C2"),
                android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item) {
            @NonNull
            @Override
            public View newView(@NonNull LayoutInflater inflater, int position, View convertView, @NonNull ViewGroup parent, int viewResourceId) {
                TextView row = (TextView) inflater.inflate(viewResourceId, parent, false);
                row.setText(getItem(position));
                return row;
            }

            @NonNull
            @Override
            public View newDropDownView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, int viewResourceId) {
                // Drop-down rows go through the same builder with the drop-down layout id, which
                // is why item 1 is cast to CheckedTextView.
                return newView(inflater, position, convertView, parent, viewResourceId);
            }
        });
        activity.setContentView(spinner);
        // measure(0, 0) passes UNSPECIFIED specs; the layout pass that follows is what places the
        // selected row for getSelectedView to return.
        spinner.measure(0, 0);
        spinner.layout(0, 0, 320, spinner.getMeasuredHeight());
        assertEquals("C1", ((TextView) spinner.getSelectedView()).getText().toString());
        // getDropDownView is called directly for position 1, so the check does not need the popup
        // to open.
        assertEquals("C2", ((CheckedTextView) spinner.getAdapter().getDropDownView(1, null, spinner)).getText().toString());
    }
}
