/*
 * Checks the map place picker from routing to result. The router path is resolved to an intent,
 * which starts MapActivity with a fixed location. Dragging the map makes the screen look up an
 * address, and those lookups end in toasts the test waits for. The test then pushes a geocoding
 * reply into the activity's LoginViewModel and clicks the listed place. The place's address and
 * coordinates must come back as an OK activity result.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.viewmodel.LoginViewModel;
import com.edu.common.model.entity.ResultMapLocationInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Picking a place on the map for the safety-education screens. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Sends one down, move, up sequence over 100 ms that moves 60 px right and 60 px up (100,100
     * to 160,40). This counts as a drag of the map rather than a tap.
     */
    private static void drag(View map) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 40, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 40, 0));
    }

    /**
     * The unchecked cast lets the test call setValue on the live data the activity observes.
     */
    @SuppressWarnings("unchecked")
    private static void geocoded(MapActivity activity, String title, String address, double lat, double lon) {
        ResultMapLocationInfoBean bean = new ResultMapLocationInfoBean();
        bean.result = new ResultMapLocationInfoBean.Result();
        bean.result.formatted_address = address;
        bean.result.location = new ResultMapLocationInfoBean.Location();
        bean.result.location.lat = lat;
        bean.result.location.lon = lon;
        bean.result.addressComponent = new ResultMapLocationInfoBean.AddressComponent();
        bean.result.addressComponent.address = title;
        bean.result.addressComponent.county_code = "330402";
        ((MutableLiveData<ResultMapLocationInfoBean>) new ViewModelProvider(activity).get(LoginViewModel.class)
                .getLocationLiveData()).setValue(bean);
    }

    @Test
    public void theMapCentreIsLookedUpAndAPickedPlaceGoesBack() throws InterruptedException {
        // The route intent is read from the application shadow. This proves the path maps to
        // MapActivity, and the same intent is then used to start the screen.
        LRouter.build("/host/MapPlaceChoose", null).navigation(null, null);
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), route.getComponent().getClassName());

        // The location must be set before start, because the screen settles on it when it opens.
        located(30.75, 120.75);
        MapActivity activity = start(MapActivity.class, route);
        // The map settles on the fix; its centre's address is asked for, which stops before it
        // leaves the app.
        assertNotNull(awaitToast());
        settle();
        drag(activity.findViewById(R.id.map));
        // A second toast is expected because the drag moves the centre, which triggers a new
        // address lookup.
        assertNotNull(awaitToast());

        // These coordinates differ from the location set earlier. The extra checks below therefore
        // show the result takes its values from the geocoding reply, not from the device position.
        geocoded(activity, "南湖区政府", "浙江省嘉兴市南湖区", 30.747, 120.783);
        View row = row(activity, R.id.rv, 0);
        assertEquals("南湖区政府", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent picked = shadowOf(activity).getResultIntent();
        assertEquals("浙江省嘉兴市南湖区", picked.getStringExtra("address"));
        // The 1e-9 delta compares the doubles without requiring exact bit equality.
        assertEquals(30.747, picked.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(120.783, picked.getDoubleExtra("longitude", 0), 1e-9);
    }
}
