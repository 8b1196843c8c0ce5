/*
 * Shows that the exam-site list reuses ChangeSchoolViewModel's schoolList. The test signs in, sets
 * a location, and opens the list with isSel false. It checks the search hint and that the request
 * button's container is hidden. After the nearby query's toast, it opens the filter popup, pushes
 * one site into schoolList, and taps its row, which opens MapSchoolActivity.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.ChooseSchoolActivityTest.school;
import static com.brilaza.systemjx.mvvm.ui.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeSchoolViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Exam sites near me; the report upload stays hidden as the home tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChooseExamActivityTest {

    @Test
    public void listsExamSitesWithTheUploadHidden() throws InterruptedException {
        signIn();
        located(30.75, 120.75);
        ChooseExamActivity activity = start(ChooseExamActivity.class, new Intent().putExtra("isSel", false));
        assertEquals("输入关键字搜索考场", ((TextView) activity.findViewById(R.id.et_search)).getHint().toString());
        // The button's parent is checked because the whole bar holding the button is hidden, not
        // just the button.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.btn_request).getParent()).getVisibility());
        assertNotNull(awaitToast());
        settle();
        activity.findViewById(R.id.tv_screen).performClick();
        assertTrue(org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        // Setting schoolList directly fills the list as a successful reply would, after the real
        // query has failed.
        new ViewModelProvider(activity).get(ChangeSchoolViewModel.class).schoolList
                .setValue(Collections.singletonList(school("3", "考试中心")));
        assertEquals("考试中心", ((TextView) row(activity, R.id.rv_list, 0).findViewById(R.id.tv_title)).getText().toString());
        row(activity, R.id.rv_list, 0).performClick();
        assertEquals(MapSchoolActivity.class.getName(), next(activity));
    }
}
