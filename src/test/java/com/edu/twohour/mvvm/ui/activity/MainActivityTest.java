package com.edu.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.edu.twohour.EduApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EA-1..EA-4: the tabbed home that the launcher opens for a stored user. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTheTabbedHome() {
        EduApp.storeUser();
        Intent route = EduApp.launchRoute();
        assertEquals(MainActivity.class.getName(), route.getComponent().getClassName());
        MainActivity main = EduApp.start(MainActivity.class, route);
        assertEquals("安全警示教育", ((TextView) main.findViewById(res.ViewIds.toolbarTitle)).getText().toString());
    }
}
