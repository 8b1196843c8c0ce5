/*
 * Builds a SchoolInfoScoreAdapter over a single rate row inside a plain activity. It then creates
 * and binds the view holder by hand against a RecyclerView parent with a linear layout manager,
 * and reads the progress of the pass-rate ring.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.SchoolInfoScoreBean;
import com.brilaza.systemjx.mvvm.ui.widget.RoundProgressBarWidthProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A school's pass-rate ring shows the rate the server gives, decimals included. */
@RunWith(RobolectricTestRunner.class)
public class SchoolInfoScoreAdapterTest {

    @Test
    public void ringShowsADecimalRate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SchoolInfoScoreBean rate = new SchoolInfoScoreBean();
        rate.valType = "1";
        rate.viewKey = "科目一合格率";
        rate.viewVal = "85.5%";
        ArrayList<Object> items = new ArrayList<>();
        items.add(rate);
        SchoolInfoScoreAdapter adapter = new SchoolInfoScoreAdapter(activity, items);
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        // The view type is asked of the adapter for position 0, so the row layout used is the one
        // the adapter picks for this bean.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        // The value "85.5%" must give progress 85. The percent sign must not break the parse, and
        // the fraction is cut off rather than rounded up to 86.
        assertEquals(85, ((RoundProgressBarWidthProgress) row.itemView.findViewById(R.id.pb_pass_rate)).getProgress());
    }
}
