/*
 * Exercises the sign-in site screen. The test stores a user and sets an app-wide position of
 * 30.75, 120.75, then pushes the site types and two pages of sites into MapSignInViewModel. The
 * nearest site fills the top card and the others go to the rv list. Clicking a listed site swaps
 * it with the card. A later page that repeats an id adds only the sites not yet shown. Finally the
 * go button falls back to the store page when no map app is registered.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.model.entity.MapSignInBean;
import com.brilaza.systemjx.mvvm.viewmodel.MapSignInViewModel;
import com.edu.common.model.entity.Resp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Nearby sign-in sites by type: the nearest first, the others listed, paged, navigation. */
@RunWith(RobolectricTestRunner.class)
public class MapSignInActivityTest {

    /**
     * signRadius is written as two "lon,lat" points joined by ";", 0.001 degree of longitude
     * apart, starting at the site itself.
     */
    private static MapSignInBean site(String id, String address, double latitude, double longitude) {
        MapSignInBean site = new MapSignInBean();
        site.id = id;
        site.address = address;
        site.latitude = latitude;
        site.longitude = longitude;
        site.signRadius = longitude + "," + latitude + ";" + (longitude + 0.001) + "," + latitude;
        return site;
    }

    /**
     * Measures and lays out the list exactly at 1080x1920 so its rows are created. getChildAt
     * counts attached children, which match adapter positions only while the list is not scrolled.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void sitesOfTheChosenTypeAreShownNearestFirstAndPaged() {
        // The position goes on MyTinkerApp before the activity is built, so distances are measured
        // from it.
        SignInAndCameraSteps.storeUser();
        MyTinkerApp.getInstance().latitude = 30.75;
        MyTinkerApp.getInstance().longitude = 120.75;
        MapSignInActivity activity = Robolectric.buildActivity(MapSignInActivity.class).setup().get();
        MapSignInViewModel viewModel = new ViewModelProvider(activity).get(MapSignInViewModel.class);
        // The site types (locationTypeSelect) and then the sites (nearLocation) come from the server.
        Item type = new Item();
        type.code = "2";
        type.text = "科目二场地";
        Resp<List<Item>> types = new Resp<>();
        types.success = true;
        types.data = new ArrayList<>(List.of(type));
        viewModel.getItemList().setValue(types);
        // Lets the main looper run work posted up to 100 ms ahead after the types arrive, before
        // the sites are pushed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Site a is 0.002 degrees of latitude north of the user, about 222 m, so it is nearest and
        // its distance ends in metres. Site b is 0.05 degrees north, about 5.6 km, so its distance
        // ends in kilometres.
        viewModel.getMapSignIn().setValue(new ArrayList<>(List.of(
                site("a", "东栅训练场", 30.752, 120.75), site("b", "南湖训练场", 30.80, 120.75))));
        assertEquals("东栅训练场", text(activity.findViewById(android.R.id.content), R.id.tvTitle));
        assertTrue(text(activity.findViewById(android.R.id.content), R.id.tvContent).endsWith("米"));
        RecyclerView list = activity.findViewById(R.id.rv);
        View other = row(list, 0);
        assertEquals("南湖训练场", text(other, R.id.tvTitle));
        assertTrue(text(other, R.id.tvContent).endsWith("公里"));

        // Picking a listed site makes it the current one and puts the former back in the list.
        ((View) other.findViewById(R.id.tvTitle).getParent()).performClick();
        assertEquals("南湖训练场", text(activity.findViewById(android.R.id.content), R.id.tvTitle));
        assertEquals("东栅训练场", text(row(list, 0), R.id.tvTitle));

        // The next page adds only sites not yet shown.
        viewModel.getMapSignIn().setValue(new ArrayList<>(List.of(
                site("b", "南湖训练场", 30.80, 120.75), site("c", "西郊训练场", 30.70, 120.70))));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("西郊训练场", text(row(list, 1), R.id.tvTitle));

        // Without a map app installed, navigation offers the store page.
        activity.findViewById(R.id.btn_go).performClick();
        assertEquals("您尚未安装高德地图", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.autonavi.minimap", store.getDataString());
    }
}
