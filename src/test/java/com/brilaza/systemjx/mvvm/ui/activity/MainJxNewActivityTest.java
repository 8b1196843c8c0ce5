/*
 * Tests the home screen's bottom-navigation tabs, the login gate on the Person tab, double Back to
 * exit, the startup requests and the location prompt, and checks two LRouter routes. It also
 * provides static helpers used by HomeScreensTest: storeUser sets a logged-in user in the INewUser
 * service, openHome builds and idles the home, and awaitToast polls for a toast while idling the
 * main looper. Before every test Snackbars.freshQueue resets the app-wide snackbar queue, which a
 * previous test's snackbar could still hold.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.R;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.NewUser;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.brilaza.systemjx.Snackbars;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home with its four tabs, the login gate of the Person tab, double Back. */
@RunWith(RobolectricTestRunner.class)
public class MainJxNewActivityTest {
    @Before
    public void freshSnackbarQueue() throws Exception {
        Snackbars.freshQueue();
    }


    /** Stores a user as a login before would have. */
    public static void storeUser() {
        // Any token and id will do; setting them through LRouter's INewUser makes the whole app
        // see a logged-in user.
        Login login = new Login();
        login.token = "t0ken";
        login.user = new Login.User();
        login.user.id = "u1";
        ((INewUser) LRouter.getByJava(INewUser.class)).setUser(new NewUser(login));
    }

    /** Waits for the Rx replies of the screen's requests to come back to the main thread. */
    public static String awaitToast() throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, each idling the main looper so a reply
        // posted from a background thread can show its toast; it returns null if none came, and a
        // toast already shown ends the wait at once, so callers reset ShadowToast when they need a
        // new one.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void storedUserIsRoutedToTheHomeWithItsTabs() {
        storeUser();
        LRouter.build("/systemjx/main", null).navigation(null, null);
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With a stored user the route starts MainJxNewActivity; that intent is then used to build
        // the screen.
        assertEquals(MainJxNewActivity.class.getName(), next.getComponent().getClassName());
        MainJxNewActivity home = Robolectric.buildActivity(MainJxNewActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView nav = home.findViewById(R.id.nav);
        ViewPager2 pager = home.findViewById(R.id.vp_main);
        // Four pages, so the Person tab is page 3.
        assertEquals(4, pager.getAdapter().getItemCount());
        nav.setSelectedItemId(R.id.nav_person);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertNotNull(home.findViewById(R.id.btn_person_menu1));
    }

    /** Opens the home as the route does after a stored login; the startup requests have run. */
    public static MainJxNewActivity openHome() {
        // Built with no intent, and it stores no user itself: personTabNeedsALogin calls it
        // without storeUser, the other tests call storeUser first.
        MainJxNewActivity home = Robolectric.buildActivity(MainJxNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void personTabNeedsALogin() {
        MainJxNewActivity home = openHome();
        ((BottomNavigationView) home.findViewById(R.id.nav)).setSelectedItemId(R.id.nav_person);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a user the pager stays on page 0 and LoginActivity is started instead.
        assertEquals(0, ((ViewPager2) home.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        storeUser();
        MainJxNewActivity home = openHome();
        // The first Back only shows the snackbar, and the second, right after, finishes the
        // screen.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = home.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("请再次按返回键退出", snack.getText().toString());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Lets the snackbar time out, so the app-wide snackbar queue is free for the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    @Test
    public void startupRequestsStopBeforeTheServerAndLeaveNoDialogNorFaceConfig() throws InterruptedException {
        storeUser();
        openHome();
        // The notice, advice, update and face-config requests fail in the app; their error paths
        // are silent, so no dialog opens and nothing is stored.
        awaitToast();
        // No dialog opened and faceType in SpUtils is still empty, since the failed requests
        // stored nothing.
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertEquals("", util.SpUtils.getInstance().getString("faceType"));
    }

    @Test
    public void locationPromptAsksForThePermissionThenLocates() {
        storeUser();
        MainJxNewActivity home = openHome();
        // Called directly; the rationale dialog comes first, and its positive button leads to the
        // runtime request for fine location.
        home.checkLocationPermission();
        android.app.AlertDialog rationale = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请允许App使用定位权限", shadowOf(rationale).getTitle().toString());
        rationale.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void versionCheckRouteLeadsToTheVersionScreen() {
        // The route points to a class in another package, so its full name is compared as a
        // string.
        assertEquals("com.brilaza.twohour.mvvm.ui.activity.CheckVersionActivity", LRouter.findRoute("/host/checkVersion").getClassName());
    }
}
