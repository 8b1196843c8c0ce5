/*
 * Checks the settings screen opened on the /2h/setting route: the cache size and its clearing,
 * which rows are present, where the links lead, logout, and the separate customer-service screen.
 * Each test starts from a stored user and a fresh activity. The click helper clicks a row, idles
 * and returns the next started intent. Several results appear only after background work, so the
 * tests poll with short sleeps and idle calls until the expected state shows or a round limit is
 * reached.
 */
package com.edu.twohour.mvvm.ui.activity;

import static com.edu.twohour.EduApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.ui.activity.MyWebActivity;
import com.edu.common.ui.activity.ContractActivity;
import com.edu.twohour.EduApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.service.AppPrefs;
import res.ViewIds;

/** Settings (/2h/setting), its links, customer service and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity setting;

    @Before
    public void open() {
        EduApp.storeUser();
        setting = EduApp.start(SettingActivity.class, EduApp.route("/2h/setting", false));
    }

    /**
     * Idles between the click and the read, so work the click posted has run before the started
     * intent is taken. Returns null when nothing was started.
     */
    private Intent click(int id) {
        setting.findViewById(id).performClick();
        EduApp.idle();
        return next(setting);
    }

    @Test
    public void cacheSizeShowsAndClearingAsksFirst() throws Exception {
        TextView size = setting.findViewById(ViewIds.tv_cache_size);
        // The size text fills in later. This polls up to 200 rounds of 50 ms, about 10 s, idling
        // each round, and stops as soon as the text is non-empty.
        for (int i = 0; i < 200 && size.length() == 0; i++) {
            Thread.sleep(50);
            EduApp.idle();
        }
        // Read before any file is added to the cache directory.
        assertEquals("0M", size.getText().toString());
        // An empty file in the cache directory gives the clearing step something whose removal can
        // be checked.
        java.io.File cached = new java.io.File(setting.getCacheDir(), "cached.bin");
        assertTrue(cached.createNewFile());
        click(ViewIds.item_clear_cache);
        // The click does not clear anything yet; it first raises a confirmation dialog, whose
        // message is checked here.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定清除缓存？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EduApp.idle();
        // Confirming starts the clearing, and the file disappears only later, so this polls again
        // for up to 10 s.
        for (int i = 0; i < 200 && cached.exists(); i++) {
            Thread.sleep(50);
            EduApp.idle();
        }
        assertTrue(!cached.exists());
    }

    @Test
    public void linksOpenTheirPages() {
        // Every id here must pass OnScreen.assertShown, including the clear-cache row and the
        // logout button.
        int[] rows = {ViewIds.item_clear_cache, ViewIds.item_accepted_rules, ViewIds.item_privacy_protocol,
                ViewIds.item_check_version, ViewIds.item_feedback, ViewIds.item_logoff, ViewIds.item_about_us, ViewIds.btn_logout};
        for (int row : rows) {
            OnScreen.assertShown(setting.findViewById(row));
        }
        // None of these ids may be found under the content view.
        OnScreen.assertAbsent(setting.findViewById(android.R.id.content), ViewIds.settingCourseware, ViewIds.settingInfo,
                ViewIds.settingContract, ViewIds.settingPrivacy, ViewIds.settingVersion, ViewIds.settingServer, ViewIds.settingAbout);
        // The accepted-rules row opens ContractActivity. Starting that page with the same intent
        // shows that its web view loads the contract_url string.
        Intent contract = click(ViewIds.item_accepted_rules);
        assertEquals(ContractActivity.class.getName(), contract.getComponent().getClassName());
        ContractActivity page = EduApp.start(ContractActivity.class, contract);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(page.getString(R.string.contract_url), shadowOf(web).getLastLoadedUrl());

        // The privacy row opens MyWebActivity with a serializable map in "data" whose "title" is
        // checked, and that page loads privacy_url.
        Intent privacy = click(ViewIds.item_privacy_protocol);
        assertEquals(MyWebActivity.class.getName(), privacy.getComponent().getClassName());
        Map<?, ?> data = (Map<?, ?>) privacy.getSerializableExtra("data");
        assertEquals("隐私协议", data.get("title"));
        MyWebActivity web2 = EduApp.start(MyWebActivity.class, privacy);
        assertEquals(page.getString(R.string.privacy_url),
                shadowOf((WebView) web2.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The version check's route opens the version screen.
        assertEquals("com.brilaza.twohour.mvvm.ui.activity.CheckVersionActivity",
                click(ViewIds.item_check_version).getComponent().getClassName());
        // The feedback row leads to the customer-service screen, ServerActivity, not to a form.
        assertEquals(ServerActivity.class.getName(), click(ViewIds.item_feedback).getComponent().getClassName());
        // The about page shows a toolbar and its title, but no version text view.
        Intent about = click(ViewIds.item_about_us);
        AboutActivity aboutPage = EduApp.start(AboutActivity.class, about);
        assertEquals("关于我们", ((TextView) aboutPage.findViewById(ViewIds.toolbarTitle)).getText().toString());
        OnScreen.assertShown(aboutPage.findViewById(ViewIds.toolbar));
        OnScreen.assertAbsent(aboutPage.findViewById(android.R.id.content), ViewIds.tv_version);
    }

    @Test
    public void logoutClearsTheUserEvenWhenItsRequestFails() {
        // Logout is clicked with no response set up.
        setting.findViewById(ViewIds.btn_logout).performClick();
        // Polls up to 100 rounds of 50 ms for the stored user to be cleared. An interrupt ends the
        // wait early, and the assertions below still run.
        for (int i = 0; i < 100 && AppPrefs.getInstance().getUser() != null; i++) {
            EduApp.idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        EduApp.idle();
        assertNull(AppPrefs.getInstance().getUser());
        // The login screen is started through the application, so its intent is read from the
        // application's shadow rather than from the settings activity.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.brilaza.systemjx.mvvm.ui.activity.LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void serviceCopiesTheWeChatIdAndToastsWithoutWeChat() {
        // The customer-service screen is started on its own route, not reached by a settings
        // click.
        ServerActivity server = EduApp.start(ServerActivity.class, EduApp.route("/2h/server", false));
        OnScreen.assertShown(server.findViewById(ViewIds.toolbar), server.findViewById(ViewIds.tv_wechat));
        // With activity checking on, starting an intent that no installed activity can handle
        // fails. That is the path that ends in the toast asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((View) server.findViewById(ViewIds.tv_wechat).getParent()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EduApp.idle();
        ClipboardManager clipboard = (ClipboardManager) server.getSystemService(Context.CLIPBOARD_SERVICE);
        // The id is on the clipboard even though the switch to the other app fails, and the toast
        // begins with the no-app message.
        assertEquals("example-service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("检查到您手机没有安装微信"));
    }
}
