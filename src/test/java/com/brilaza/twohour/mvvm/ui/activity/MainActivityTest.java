/*
 * Checks the old-user home screen. The host app's login screen routes a stored old user to
 * MainActivity, whose bottom tabs are built from that user's modules. The toolbar title follows
 * the selected tab. The tests also cover the options menu, the settings launch with its token, and
 * the double-back exit. The snackbar queue is reset before each test.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.brilaza.twohour.Bt;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.brilaza.systemjx.Snackbars;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import res.ViewIds;

/** The old user's home, opened by the host's login for a stored old user. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void freshSnackbarQueue() throws Exception {
        Snackbars.freshQueue();
    }


    @Test
    public void hostLoginRoutesAStoredOldUserToTheTabsOfItsModules() {
        Bt.storeUser(Bt.ALL_MODULES);
        com.brilaza.systemjx.mvvm.ui.activity.LoginActivity host =
                Robolectric.buildActivity(com.brilaza.systemjx.mvvm.ui.activity.LoginActivity.class).setup().get();
        // The host login's next started intent is reused to launch MainActivity, so the home is
        // built from exactly what the host sends.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Menu tabs = ((BottomNavigationView) main.findViewById(ViewIds.bottomNavigation)).getMenu();
        // With every module there are five tabs, the video centre first and the personal centre
        // last; the title starts on the first.
        assertEquals(5, tabs.size());
        assertEquals("视频中心", tabs.getItem(0).getTitle().toString());
        assertEquals("个人中心", tabs.getItem(4).getTitle().toString());
        assertEquals("视频中心", Bt.text(main, ViewIds.toolbarTitle));

        // Selecting the second tab switches the toolbar title to that tab's title.
        main.onNavigationItemSelected(tabs.getItem(1));
        assertEquals("心得交流", Bt.text(main, ViewIds.toolbarTitle));
    }

    @Test
    public void settingOpensWithTheTokenAndASecondBackExits() {
        // Modules are a #-separated list: the two known entries give two tabs and MODULE_UNKNOWN
        // adds none.
        Bt.storeUser("MODULE_KEJIAN#MODULE_USERCENTER#MODULE_UNKNOWN");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(2, ((BottomNavigationView) main.findViewById(ViewIds.bottomNavigation)).getMenu().size());
        // The first tab offers 设置 and no 刷新; the edu home's 刷新 is not in this menu.
        Menu options = shadowOf(main).getOptionsMenu();
        assertTrue(options.findItem(ViewIds.menuSetting).isVisible());
        assertFalse(options.findItem(ViewIds.menuRefresh).isVisible());
        // menuReload is not part of this menu, so findItem returns null rather than a hidden item.
        assertNull(options.findItem(ViewIds.menuReload));

        main.onOptionsItemSelected(new RoboMenuItem(ViewIds.menuSetting));
        Intent setting = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        // The settings intent must carry the token extra, expected here to be token-1.
        assertEquals("token-1", setting.getStringExtra("token"));

        // The first back only shows the press-again-to-exit snackbar; the second finishes the
        // screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("请再次按返回键退出", Bt.snackbar(main));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
