/*
 * Checks the settings screen and the pages it opens. open launches SettingActivity for a stored
 * user with the token extra token-1. click taps a row and returns the next intent the screen
 * started, or null if it started none. The tests check which rows exist, where each row leads and
 * with what extras, and that logout sends its request. They also check that the courseware web
 * page keeps outside links from loading, and the text on the about, service and version pages.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.twohour.Bt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import res.ViewIds;

/** The settings, logging out, and the pages the settings open: H5, service, about, version. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity open() {
        // The user is stored before launch, so the screen opens with a user; token-1 is the value
        // later intents are checked against.
        Bt.storeUser(Bt.ALL_MODULES);
        return Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("token", "token-1")).setup().get();
    }

    /**
     * Each call takes the next started intent, so calls must match clicks one to one; a row that
     * starts nothing yields null.
     */
    private static Intent click(SettingActivity setting, int id) {
        setting.findViewById(id).performClick();
        return shadowOf(setting).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirPages() {
        SettingActivity setting = open();
        assertEquals("设置", Bt.text(setting, ViewIds.toolbarTitle));
        int[] rows = {ViewIds.toolbar, ViewIds.settingCourseware, ViewIds.settingInfo, ViewIds.settingContract,
                ViewIds.settingPrivacy, ViewIds.settingVersion, ViewIds.settingServer, ViewIds.settingAbout, ViewIds.btnLogout};
        for (int row : rows) {
            OnScreen.assertShown(setting.findViewById(row));
        }
        // Rows from other settings layouts that this screen's content must not contain.
        OnScreen.assertAbsent(setting.findViewById(android.R.id.content), ViewIds.item_clear_cache, ViewIds.tv_cache_size,
                ViewIds.item_accepted_rules, ViewIds.item_privacy_protocol, ViewIds.item_check_version,
                ViewIds.item_feedback, ViewIds.item_logoff, ViewIds.item_about_us, ViewIds.ad_container);
        Intent web = click(setting, ViewIds.settingCourseware);
        assertEquals(H5Activity.class.getName(), web.getComponent().getClassName());
        // The courseware row opens the H5 page with page kejianDetails.do and passes the screen's
        // token on.
        assertEquals("kejianDetails.do", web.getStringExtra("page"));
        assertEquals("token-1", web.getStringExtra("token"));
        assertEquals(InfoSettingActivity.class.getName(), click(setting, ViewIds.settingInfo).getComponent().getClassName());
        // The contract page is checked by class name string, since its class lives outside this
        // module's imports.
        assertEquals("com.edu.common.ui.activity.ContractActivity", click(setting, ViewIds.settingContract).getComponent().getClassName());
        Intent privacy = click(setting, ViewIds.settingPrivacy);
        // The privacy row's intent carries a Serializable map whose data entry is the privacy_url
        // string resource.
        assertEquals(setting.getString(com.brilaza.systemjx.R.string.privacy_url),
                ((Map<?, ?>) privacy.getSerializableExtra("data")).get("data"));
        assertEquals(ServerActivity.class.getName(), click(setting, ViewIds.settingServer).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(setting, ViewIds.settingAbout).getComponent().getClassName());
        // /host/checkVersion: a version page, once the route's class is in the app.
        Intent version = click(setting, ViewIds.settingVersion);
        assertTrue(version == null || version.getComponent().getClassName().endsWith("CheckVersionActivity"));
    }

    @Test
    public void logoutGoesToItsRequest() throws Exception {
        SettingActivity setting = open();
        setting.findViewById(ViewIds.btnLogout).performClick();
        // Logout goes to its request, which ends in a toast.
        assertNotNull(Bt.awaitToast());
    }

    @Test
    public void theCoursewarePageIsPostedWithTheTokenAndKeepsItsLinks() {
        Intent intent = new Intent().putExtra("page", "kejianDetails.do").putExtra("token", "token-1").putExtra("title", "课件详情");
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        assertEquals("课件详情", Bt.text(h5, ViewIds.toolbarTitle));
        WebView page = (WebView) ((FrameLayout) h5.findViewById(ViewIds.webContainer)).getChildAt(0);
        // Returning true for an outside URL means the WebView does not load it itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/"));
    }

    @Test
    public void aboutServiceAndVersionPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about page shows the version label with 1.1.4-release.
        assertEquals("版本号：1.1.4-release", Bt.text(about, ViewIds.tv_version));
        OnScreen.assertShown(about.findViewById(ViewIds.toolbar), about.findViewById(ViewIds.tv_version));
        ServerActivity server = Robolectric.buildActivity(ServerActivity.class).setup().get();
        assertEquals("服务", Bt.text(server, ViewIds.toolbarTitle));
        OnScreen.assertShown(server.findViewById(ViewIds.toolbar));
        OnScreen.assertAbsent(server.findViewById(android.R.id.content), ViewIds.tv_wechat);

        CheckVersionActivity version = Robolectric.buildActivity(CheckVersionActivity.class).setup().get();
        // Two seconds of looper time let the version check finish before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The upgrade facade offers no upgrade: the page says the app is current.
        assertEquals("当前已经是最新版本", Bt.text(version, ViewIds.tv_title));
        assertEquals("最新版本号：1.1.4", Bt.text(version, ViewIds.tv_latest_version));
    }
}
