/*
 * Checks the school data hub's two buttons. The first opens the bill list. The second asks the
 * server for the school page address and opens it in MyWebActivity once the view model publishes
 * it. The address request fails before it leaves the app, so the reply is set by hand on
 * MainJxViewModel's LiveData.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.viewmodel.MainJxViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The school data hub: bills, and the school's web page. */
@RunWith(RobolectricTestRunner.class)
public class SchoolDataActivityTest {

    @Test
    public void opensBillsAndTheSchoolPage() throws InterruptedException {
        signIn();
        SchoolDataActivity activity = start(SchoolDataActivity.class, null);
        activity.findViewById(R.id.iv_btn1).performClick();
        assertEquals(OrderListActivity.class.getName(), next(activity));

        activity.findViewById(R.id.iv_btn2).performClick();
        // The page's address is asked for; the request stops before it leaves the app.
        assertNotNull(awaitToast());
        new ViewModelProvider(activity).get(MainJxViewModel.class).getH5Url().setValue("https://school.example/a009");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
        // The address arrives inside a serializable map passed as the "data" extra, stored under
        // that map's own "data" key.
        assertEquals("https://school.example/a009", ((Map<?, ?>) web.getSerializableExtra("data")).get("data"));
    }
}
