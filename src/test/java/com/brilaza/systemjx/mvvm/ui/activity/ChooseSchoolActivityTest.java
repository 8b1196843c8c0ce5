/*
 * Tests ChooseSchoolActivity in three modes: browse (isSel false), pick (a keyword extra) and
 * plain (a null intent). setUp signs in and sets a fix at 30.75, 120.75. Each test starts the
 * screen, settles it, fills the list by setting ChangeSchoolViewModel.schoolList, and clicks rows,
 * card parts or buttons. school(...) is shared with the other form tests, which return its result
 * as a picker reply.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.SchoolBean;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeSchoolViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Browsing and picking schools, and a school's card. */
@RunWith(RobolectricTestRunner.class)
public class ChooseSchoolActivityTest {

    @Before
    public void setUp() {
        signIn();
        located(30.75, 120.75);
    }

    /**
     * Every school built here sits at 30.80, 120.80, which is 0.05° north and east of the test
     * fix. The card's distance text is derived from that offset.
     */
    static SchoolBean school(String id, String name) {
        SchoolBean school = new SchoolBean();
        school.id = id;
        school.orgName = name;
        school.latitude = 30.80;
        school.longitude = 120.80;
        school.phone = "0573-1234567";
        school.address = "嘉兴市南湖区";
        return school;
    }

    /**
     * Pushes the schools straight into schoolList, which the list adapter follows.
     */
    private static void show(ChooseSchoolActivity activity, SchoolBean... schools) {
        new ViewModelProvider(activity).get(ChangeSchoolViewModel.class).schoolList.setValue(Arrays.asList(schools));
    }

    @Test
    public void browsingAsksForNearbySchoolsAndFilters() throws InterruptedException {
        ChooseSchoolActivity activity = start(ChooseSchoolActivity.class, new Intent().putExtra("isSel", false));
        // In browse mode the pick button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_request).getVisibility());
        // The nearby query stops before it leaves the app; its failure shows.
        assertNotNull(awaitToast());
        settle();
        ((EditText) activity.findViewById(R.id.et_search)).setText("嘉兴");
        assertNotNull(awaitToast());
        activity.findViewById(R.id.tv_screen).performClick();
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void pickModeReturnsTheCheckedSchool() throws InterruptedException {
        ChooseSchoolActivity activity = start(ChooseSchoolActivity.class, new Intent().putExtra("keyword", "C1"));
        settle();
        activity.findViewById(R.id.btn_request).performClick();
        // In pick mode, OK with nothing checked is refused.
        assertEquals("请选择驾校", ShadowToast.getTextOfLatestToast());

        show(activity, school("1", "一号驾校"), school("2", "二号驾校"));
        assertEquals(View.GONE, activity.findViewById(R.id.v_empty).getVisibility());
        ((View) row(activity, R.id.rv_list, 1).findViewById(R.id.iv_check).getParent()).performClick();
        activity.findViewById(R.id.btn_request).performClick();
        // OK finishes the screen with RESULT_OK and the checked school as the serializable "data"
        // extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("二号驾校", ((SchoolBean) shadowOf(activity).getResultIntent().getSerializableExtra("data")).orgName);
    }

    @Test
    public void schoolCardOpensMapPhoneAndDetails() throws InterruptedException {
        ChooseSchoolActivity activity = start(ChooseSchoolActivity.class, null);
        settle();
        show(activity, school("7", "七号驾校"));
        View card = row(activity, R.id.rv_list, 0);
        // About 7 km from the fix.
        assertEquals("距您7公里", ((TextView) card.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("嘉兴市南湖区", ((TextView) card.findViewById(R.id.tv_address)).getText().toString());
        // The distance opens the map with the school, the phone starts ACTION_DIAL with a tel: URI
        // of the stored number, and the card opens SchoolInfoActivity with the school id.
        card.findViewById(R.id.tv_distance).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapSchoolActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("七号驾校", ((SchoolBean) map.getSerializableExtra("data")).orgName);
        card.findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0573-1234567", dial.getDataString());
        card.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("7", details.getStringExtra("id"));
    }

    @Test
    public void drawerOkBeforeTheOptionsLoadSearchesAgain() throws InterruptedException {
        ChooseSchoolActivity activity = start(ChooseSchoolActivity.class, new Intent().putExtra("keyword", "C1"));
        settle();
        // The sort options did not load, so the drawer's open tab has none.
        activity.findViewById(R.id.btn_ok).performClick();
        // Even with no options, the drawer's OK runs the search again, and that query's toast is
        // what appears.
        assertNotNull(awaitToast());
    }
}
