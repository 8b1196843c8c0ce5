/*
 * Checks the entries on the home activity's Main tab, opened with or without a stored user. Each
 * entry is clicked and the next started screen is read. Entries that call the server must toast
 * instead of opening anything. The scan entry is followed from its camera permission dialog,
 * through the scan result, to a web page or a toast.
 */
package com.brilaza.systemjx.mvvm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.ui.activity.MainJxNewActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MainJxNewActivityTest;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The Main tab's entries. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * A screen may be started from the activity or from the application context, so the activity's
     * queue is checked first and the application's second. Each call consumes the intent it
     * returns, and null means nothing was started.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String pkg(String name) {
        return "com.brilaza.systemjx.mvvm.ui.activity." + name;
    }

    @Test
    public void questionBankOpensThePageWithTheTokenOrAsksForALogin() {
        MainJxNewActivity guest = MainJxNewActivityTest.openHome();
        // Without a stored user, the question-bank banner opens LoginActivity instead of the page.
        guest.findViewById(R.id.iv_adv).performClick();
        assertEquals(pkg("LoginActivity"), next(guest));

        MainJxNewActivityTest.storeUser();
        MainJxNewActivity home = MainJxNewActivityTest.openHome();
        home.findViewById(R.id.iv_adv).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(pkg("MyWebActivity"), web.getComponent().getClassName());
        // The web screen receives a serializable Map in the "data" extra, and that map's own
        // "data" key holds the URL. The URL must carry token t0ken, userId u1 and kskm=1.
        String url = ((Map<?, ?>) web.getSerializableExtra("data")).get("data").toString();
        assertTrue(url.contains("testQuestions?token=t0ken&userId=u1&kskm=1"));
    }

    @Test
    public void browseButtonsOpenTheirFinders() {
        MainJxNewActivityTest.storeUser();
        MainJxNewActivity home = MainJxNewActivityTest.openHome();
        home.findViewById(R.id.btn_location).performClick();
        assertEquals(pkg("ChooseExamActivity"), next(home));
        home.findViewById(R.id.btn_school).performClick();
        assertEquals(pkg("ChooseSchoolActivity"), next(home));
        home.findViewById(R.id.btn_test).performClick();
        assertEquals(pkg("ChooseTestActivity"), next(home));
    }

    @Test
    public void serverEntriesStopAtTheirRequests() throws InterruptedException {
        MainJxNewActivityTest.storeUser();
        MainJxNewActivity home = MainJxNewActivityTest.openHome();
        // The home load's own toast is awaited first. Each loop round then resets the toasts, so
        // awaitToast waits for that button's reply, and next must find no screen started.
        MainJxNewActivityTest.awaitToast();
        for (int id : new int[]{R.id.btn_host, R.id.btn_request, R.id.btn_into, R.id.btn_sign_in}) {
            ShadowToast.reset();
            home.findViewById(id).performClick();
            assertNotNull(MainJxNewActivityTest.awaitToast());
            assertEquals(null, next(home));
        }
    }

    @Test
    public void scanAsksForTheCameraFirst() {
        MainJxNewActivityTest.storeUser();
        MainJxNewActivity home = MainJxNewActivityTest.openHome();
        home.findViewById(R.id.btn_qrcode).performClick();
        assertEquals("请允许App使用相机权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void scannedAddressOpensAsAPageAndAppCodeGoesToItsRequest() throws InterruptedException {
        MainJxNewActivityTest.storeUser();
        MainJxNewActivity home = MainJxNewActivityTest.openHome();
        // With the camera permission granted, the click skips the permission dialog and starts
        // scanning for a result, using the scan kit's ACTION_SCAN action.
        shadowOf(home).grantPermissions(Manifest.permission.CAMERA);
        home.findViewById(R.id.btn_qrcode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ScanUtil.ACTION_SCAN, scan.getAction());

        // Feeding an OK result with a web address back opens that address in the web screen, with
        // ?TOKEN= and the stored token appended.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", new HmsScan("https://service.example:8551/portal/a")));
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals("https://service.example:8551/portal/a?TOKEN=t0ken",
                ((Map<?, ?>) web.getSerializableExtra("data")).get("data"));

        // Toasts caused by the first result are awaited and then cleared, so the latest toast can
        // only come from the plain-text result. No idle follows that result, so its toast must be
        // shown at once.
        MainJxNewActivityTest.awaitToast();
        ShadowToast.reset();
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan("plain text")));
        assertEquals("无法识别，请再次尝试扫描", ShadowToast.getTextOfLatestToast());
    }
}
