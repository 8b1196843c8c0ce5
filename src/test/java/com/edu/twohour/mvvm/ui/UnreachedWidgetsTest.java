/*
 * Robolectric tests that build edu widgets and adapters by hand inside a plain Activity and call
 * them as the framework would. intercepts feeds one MotionEvent at a time to
 * VpSwipeRefreshLayout's onInterceptTouchEvent. The spinner test supplies an
 * AbstractSimpleSpinnerAdapter subclass that inflates the given row layouts. The course test binds
 * one VideoAdapter row and clicks it to check the listener.
 */
package com.edu.twohour.mvvm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edu.twohour.model.entity.VideoCourse;
import com.edu.twohour.mvvm.ui.adapter.BannerAdapter;
import com.edu.twohour.mvvm.ui.adapter.VideoAdapter;
import com.edu.twohour.mvvm.ui.common.AbstractSimpleSpinnerAdapter;
import com.edu.twohour.mvvm.ui.holder.VideoHolder;
import com.edu.twohour.mvvm.ui.widget.VpSwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The edu views and adapters nothing uses yet, made and used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedWidgetsTest {

    /** One touch event handed to the layout as its parent would, and whether it takes the gesture. */
    public static boolean intercepts(ViewGroup layout, int action, float x, float y) {
        // Down time and event time are both the current uptime, and the final 0 is the meta state,
        // meaning no modifier keys.
        long now = SystemClock.uptimeMillis();
        return layout.onInterceptTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void anInflatedRefreshLayoutTakesAPullDespiteASmallSidewaysWobble() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // createView with a built attribute set goes through the constructor that takes an
        // AttributeSet, as inflating from XML would.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(activity).createView(
                VpSwipeRefreshLayout.class.getName(), null, Robolectric.buildAttributeSet().build());
        layout.addView(new View(activity));
        // The down event sets the start point (0, 0) that later moves are measured from; its own
        // result is not checked.
        intercepts(layout, MotionEvent.ACTION_DOWN, 0, 0);
        // 5 px sideways is within the touch slop, so it is not taken as a sideways drag.
        assertFalse(intercepts(layout, MotionEvent.ACTION_MOVE, 5, 0));
        // A move 100 px down with the same 5 px sideways offset is taken as a pull.
        assertTrue(intercepts(layout, MotionEvent.ACTION_MOVE, 5, 100));
    }

    @Test
    public void aSpinnerShowsTheItemsInTheirRowLayouts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        // The closed-row and drop-down layouts are passed separately; createDropDownView reuses
        // createItemView and simply receives the drop-down resource.
        spinner.setAdapter(new AbstractSimpleSpinnerAdapter<String>(activity, Arrays.asList("C1", "C2"),
                android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item) {
            @NonNull
            @Override
            public View createItemView(@NonNull LayoutInflater inflater, int position, View convertView, @NonNull ViewGroup parent, int resource) {
                TextView row = (TextView) inflater.inflate(resource, parent, false);
                row.setText(getItem(position));
                return row;
            }

            @NonNull
            @Override
            public View createDropDownView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, int resource) {
                return createItemView(inflater, position, convertView, parent, resource);
            }
        });
        activity.setContentView(spinner);
        // Measuring and laying out the spinner makes it create its selected view, which is read
        // next.
        spinner.measure(0, 0);
        spinner.layout(0, 0, 320, spinner.getMeasuredHeight());
        assertEquals("C1", ((TextView) spinner.getSelectedView()).getText().toString());
        // simple_spinner_dropdown_item inflates a CheckedTextView, hence the cast; position 1
        // gives C2.
        assertEquals("C2", ((CheckedTextView) spinner.getAdapter().getDropDownView(1, null, spinner)).getText().toString());
    }

    @Test
    public void aCourseRowShowsItsTitleAndStateAndTakesTheClick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoCourse course = new VideoCourse();
        course.courseTitle = "第一课";
        course.status = 2;
        View[] clicked = new View[1];
        // The one-cell array lets the lambda record which view the listener received.
        VideoAdapter adapter = new VideoAdapter(Collections.singletonList(course), activity,
                new BannerAdapter(Collections.singletonList("https://cdn.example/banner.jpg")), v -> clicked[0] = v);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // One course yields two items, and the course sits at position 1, as the row bound below
        // shows.
        assertEquals(2, adapter.getItemCount());
        VideoHolder row = (VideoHolder) adapter.onCreateViewHolder(list, adapter.getItemViewType(1));
        adapter.onBindViewHolder(row, 1);
        // The course title lands in statusView, and status 2 shows on playButton as 学习中, in study.
        assertEquals("第一课", row.statusView.getText().toString());
        assertEquals("学习中", row.playButton.getText().toString());
        row.itemView.performClick();
        assertEquals(row.itemView, clicked[0]);
    }
}
