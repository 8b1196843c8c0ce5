/*
 * Opens the school map screen for one school built by ChooseSchoolActivityTest.school, with the
 * device location fixed at 30.75, 120.75. It checks the title, the distance text and the address.
 * It then checks the two outcomes of the go button. If the package manager knows no launcher
 * activity of the map app's package, the button sends the user to that app's store page. If one is
 * registered, the button starts a navigation URI instead.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.ChooseSchoolActivityTest.school;
import static com.brilaza.systemjx.mvvm.ui.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.brilaza.systemjx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A school on the map, and the way there with a navigation app. */
@RunWith(RobolectricTestRunner.class)
public class MapSchoolActivityTest {

    /**
     * The location is set before start, so the distance shown is measured from that point.
     */
    private static MapSchoolActivity open() {
        located(30.75, 120.75);
        return start(MapSchoolActivity.class, new Intent().putExtra("data", school("1", "一号驾校")));
    }

    private static String text(MapSchoolActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSchoolAndSendsToTheStoreWithoutANavigationApp() {
        MapSchoolActivity activity = open();
        assertEquals("一号驾校", text(activity, R.id.tv_school_title));
        // Only the start of the distance text is checked, so the exact rounding of the rest does
        // not matter.
        assertTrue(text(activity, R.id.tv_school_distance).startsWith("距您7."));
        assertEquals("嘉兴市南湖区", text(activity, R.id.tv_school_address));
        // Idling lets pending main-looper work run before the click.
        idle();
        activity.findViewById(R.id.btn_go).performClick();
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.autonavi.minimap", store.getDataString());
    }

    @Test
    public void navigatesWithAnInstalledMapApp() {
        MapSchoolActivity activity = open();
        // Registers this ResolveInfo under a MAIN/LAUNCHER intent, so a launcher query finds the
        // map app's package and the screen treats it as installed.
        ResolveInfo amap = new ResolveInfo();
        amap.activityInfo = new ActivityInfo();
        amap.activityInfo.name = "Main";
        amap.activityInfo.packageName = "com.autonavi.minimap";
        amap.activityInfo.applicationInfo = new ApplicationInfo();
        amap.activityInfo.applicationInfo.packageName = "com.autonavi.minimap";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), amap);
        activity.findViewById(R.id.btn_go).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertTrue(navigation.getDataString().startsWith("androidamap://navi?"));
        // The school's coordinates appear in the URI as lat and lon query parameters.
        assertTrue(navigation.getDataString().contains("&lat=30.8&lon=120.8"));
    }
}
