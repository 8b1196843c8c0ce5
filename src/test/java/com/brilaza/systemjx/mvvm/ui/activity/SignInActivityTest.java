/*
 * Exercises the sign-in screen and its location service under Robolectric: the honesty
 * confirmation, site types and face settings, the location check sent on a fix, open records that
 * start and stop MyService, and the warnings shown on resume. Those warnings cover emulated hosts,
 * hook frameworks, GPS and permission. A stored user is set before each test. Screen requests stop
 * in SignInterceptor and show a failure toast, so tests wait for it and then publish replies
 * through SignInViewModel's LiveData. A fix is produced by setting a Location on the app singleton
 * and running the main looper.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.SignInAndCameraSteps.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.entity.FaceConfigBean;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.model.entity.SignDetailsBean;
import com.brilaza.systemjx.mvvm.ui.service.MyService;
import com.brilaza.systemjx.mvvm.viewmodel.SignInViewModel;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import util.SpUtils;

/** Sign in and out, today's records, site types, checks, dialogs, MyService. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private Application app;

    /**
     * Runs before each test, so every screen opens with a stored login.
     */
    @Before
    public void setUp() {
        SignInAndCameraSteps.storeUser();
        app = RuntimeEnvironment.getApplication();
    }

    private SignInActivity open() throws InterruptedException {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Today's records are asked for at once; the request stops in SignInterceptor.
        assertNotNull(awaitToast());
        // Dropping the start-up toast means later checks see only toasts raised by the test's own
        // steps.
        ShadowToast.reset();
        return activity;
    }

    private static SignInViewModel viewModel(SignInActivity activity) {
        return new ViewModelProvider(activity).get(SignInViewModel.class);
    }

    private static void locate() {
        // Hands the app a fixed GPS fix at 30.75, 120.76; idling the main looper delivers it to
        // the screen's observers before the caller asserts.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.75);
        fix.setLongitude(120.76);
        MyTinkerApp.getInstance().setLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps data in a successful Resp, the shape that the view model's LiveData publishes.
     */
    private static <T> Resp<T> ok(T data) {
        Resp<T> resp = new Resp<>();
        resp.success = true;
        resp.data = data;
        return resp;
    }

    @Test
    public void signInAsksForHonestyOnceAndNeedsASiteType() throws InterruptedException {
        SignInActivity activity = open();
        // The first sign-in shows the 真实性确认 honesty dialog; pressing its negative button stores
        // isFirstSign as false.
        activity.findViewById(R.id.tv_sign_in_menu2).performClick();
        androidx.appcompat.app.AlertDialog honesty = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("真实性确认", ((TextView) honesty.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        honesty.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SpUtils.getInstance().getBoolean("isFirstSign", true));
        // The site types come from the server; with none to choose the fix ends here.
        locate();
        assertEquals("请选择场地类型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFaceRequestThatCannotBeSentAfterTheSiteCheckSaysSo() throws InterruptedException {
        SignInActivity activity = open();
        BaseResp acquired = new BaseResp();
        acquired.success = true;
        // A successful acquire result is what makes the screen go on to its face request.
        viewModel(activity).getAcquireResult().setValue(acquired);
        // The face request that follows stops before it leaves the app; its failure is shown.
        assertNotNull(awaitToast());
    }

    @Test
    public void withASiteTypeTheFixGoesToTheLocationCheck() throws InterruptedException {
        // Stores the flag in the state the honesty dialog's negative button leaves it in the first
        // test, before the screen opens.
        SpUtils.getInstance().putBoolean("isFirstSign", false);
        SignInActivity activity = open();
        Item type = new Item();
        type.code = "2";
        type.text = "科目二场地练习";
        // One site type with code 2 is published; after 100 ms of looper time the spinner shows it
        // as the selected item.
        viewModel(activity).getLocationTypes().setValue(ok(new ArrayList<>(List.of(type))));
        Spinner spinner = activity.findViewById(R.id.sp_type);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("科目二场地练习", spinner.getSelectedItem().toString());
        FaceConfigBean config = new FaceConfigBean();
        config.faceType = "live";
        config.androidPassFaceScore = 0.8f;
        // The face config reply is copied into SpUtils under faceTypeJX and androidPassFaceScore;
        // the score is a float, so it is compared within 0.001.
        viewModel(activity).getFaceConfig().setValue(ok(config));
        assertEquals("live", SpUtils.getInstance().getString("faceTypeJX"));
        assertEquals(0.8f, SpUtils.getInstance().getFloat("androidPassFaceScore", 0f), 0.001f);

        activity.findViewById(R.id.tv_sign_in_menu2).performClick();
        locate();
        // signCheckLocation is sent and stops in SignInterceptor; the screen's error path shows it.
        assertNotNull(awaitToast());
    }

    @Test
    public void anOpenRecordRunsTheServiceAndItsRowSignsOut() throws InterruptedException {
        // Fine and background location are granted before the record arrives, so the service start
        // is checked with both permissions present.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        SignInActivity activity = open();
        SignDetailsBean record = new SignDetailsBean();
        record.id = "r1";
        record.subject = "科目二";
        record.signInTime = "2024-05-01 08:00";
        record.period = "30";
        // A record without signOutTime counts as open. Publishing it starts MyService, and its row
        // shows "--" for the sign-out time and keeps the sign-out button visible.
        viewModel(activity).getSignDetailsList().setValue(new ArrayList<>(List.of(record)));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        RecyclerView list = activity.findViewById(R.id.rv_list);
        // A RecyclerView creates no rows until it is measured and laid out, so this is done at
        // 1080×1920 before row 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("签退时间：--", ((TextView) row.findViewById(R.id.tv_sign_out_time)).getText().toString());
        View signOut = row.findViewById(R.id.btn_sign_out);
        assertEquals(View.VISIBLE, signOut.getVisibility());
        signOut.performClick();
        // Sign-out goes to locating with no site type chosen and still reaches the location check.
        locate();
        // Sign-out needs no site type: signCheckLocation is sent and stops in SignInterceptor.
        assertNotNull(awaitToast());

        record.signOutTime = "2024-05-01 09:00";
        // The same record, now with a sign-out time, is published in a new list; with no open
        // record left, the service is stopped and its running flag is cleared.
        viewModel(activity).getSignDetailsList().setValue(new ArrayList<>(List.of(record)));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(MyService.running);
    }

    @Test
    public void theServiceKeepsLocatingInTheForeground() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Creating the service alone sets MyService.running and posts a foreground notification.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
        assertTrue(MyService.running);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.7);
        fix.setLongitude(120.7);
        // A fix simulated through the shadow LocationManager reaches MyTinkerApp's latitude once
        // the main looper runs.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30.7, MyTinkerApp.getInstance().latitude, 1e-9);
        // Destroying the service clears the running flag.
        service.destroy();
        assertFalse(MyService.running);
    }

    private static String latestAlertTitle() {
        // Reads the title of the most recent framework AlertDialog through its shadow.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void resumeWarnsOfTheEmulatedHostAndOfHookFrameworksFirst() throws InterruptedException {
        // Each open() resumes a fresh screen, and the checks run on resume choose which warning it
        // shows.
        open();
        // Robolectric's host is no real phone: the detector reports it as a cloud phone.
        assertEquals("🚫 检测到分身/虚拟机/模拟器", latestAlertTitle());
        // With a hook manager package installed, the second screen's latest alert is the hook
        // warning instead of the emulator one.
        PackageInfo hook = new PackageInfo();
        hook.packageName = "org.lsposed.manager";
        shadowOf(app.getPackageManager()).installPackage(hook);
        open();
        assertEquals("🚫 检测到Hook框架", latestAlertTitle());
    }

    @Test
    public void withoutGpsAndPermissionItAsksForBothAndLinksOpenTheirScreens() throws InterruptedException {
        // With the GPS provider off before opening, the screen shows both a GPS dialog and a
        // permission dialog. Since more than one is up, titles are gathered from every shown
        // dialog rather than only the latest, and untitled dialogs are skipped.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SignInActivity activity = open();
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getTitle() != null) {
                titles.add(shadowOf((AlertDialog) dialog).getTitle().toString());
            }
        }
        assertTrue(titles.toString(), titles.contains("您未打开Gps定位功能"));
        assertTrue(titles.toString(), titles.contains("请允许App使用定位权限"));

        // The detail and map buttons still open their screens while those dialogs are up.
        activity.findViewById(R.id.btn_sign_in_detail).performClick();
        assertEquals(SignInDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_sign_in_map).performClick();
        assertEquals(MapSignInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
