/*
 * Robolectric tests for MainActivity's tabs, chosen by the modules in the stored user string. One
 * test clicks each row of the profile tab and reads the next started intent. The other takes the
 * exam web view's WebViewClient and calls its page-finished and intercept callbacks directly. This
 * checks the back button and the hand-off of downloads to an ACTION_VIEW intent.
 */
package com.brilaza.twohour.mvvm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.twohour.Bt;
import com.brilaza.twohour.mvvm.ui.activity.InfoSettingActivity;
import com.brilaza.twohour.mvvm.ui.activity.MainActivity;
import com.brilaza.twohour.mvvm.ui.activity.StudyTimeActivity;
import com.brilaza.twohour.mvvm.ui.activity.UserInfoActivity;
import com.brilaza.twohour.mvvm.ui.activity.VideoRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import res.ViewIds;

/** The profile tab and the web tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * getNextStartedActivity removes the oldest unread intent from the queue, so each call right
     * after a click returns the intent that click started.
     */
    private static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void profileTabChecksTheUserAndItsRowsOpenTheirPages() throws Exception {
        Bt.storeUser("MODULE_USERCENTER");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user check stops in the app; its error shows as a toast.
        assertNotNull(Bt.awaitToast());
        // Intents started during setup are cleared, so the first next call sees the user-info
        // row's own intent.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(ViewIds.user_info_item).performClick();
        assertEquals(UserInfoActivity.class.getName(), next(main));
        main.findViewById(ViewIds.study_time_item).performClick();
        assertEquals(StudyTimeActivity.class.getName(), next(main));
        main.findViewById(ViewIds.video_record_item).performClick();
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());
        // The default of -1 makes a missing num extra fail the check; the record page must get num
        // 0.
        assertEquals(0, record.getIntExtra("num", -1));
        main.findViewById(ViewIds.info_setting_text).performClick();
        assertEquals(InfoSettingActivity.class.getName(), next(main));
    }

    @Test
    public void webTabsShowBackOnceTheyLeaveTheirPageAndHandDownloadsToTheBrowser() {
        // Three modules joined by # give the activity several tabs, the web tabs among them.
        Bt.storeUser("MODULE_CESHI#MODULE_XINDE#MODULE_YUYUE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        FrameLayout container = main.findViewById(ViewIds.web_container);
        OnScreen.assertShown(container);
        OnScreen.assertAbsent(container, ViewIds.exam_info, ViewIds.exam_tip, ViewIds.submit_button,
                ViewIds.launch_button, ViewIds.exam_ad_container);
        // The last child added to the container is taken as the exam web view.
        WebView exam = (WebView) container.getChildAt(container.getChildCount() - 1);
        WebViewClient client = shadowOf(exam).getWebViewClient();
        // The back arrow starts hidden and appears once a page finishes loading at an address
        // other than the tab's own.
        assertEquals(View.GONE, main.findViewById(ViewIds.toolbarBack).getVisibility());
        client.onPageFinished(exam, "http://study-service.example:7081/twohour/api/appweb/question.do");
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.toolbarBack).getVisibility());

        Uri download = Uri.parse("http://study-service.example:7081/twohour/mock/exam/download.do?url=https%3A%2F%2Ffiles.example%2Fa.pdf");
        // The callback's return value is not checked, only the browser intent it starts.
        client.shouldInterceptRequest(exam, request(download));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://files.example/a.pdf", browser.getData().toString());
    }

    /**
     * A minimal GET request for a sub-frame with no headers and no gesture; only getUrl carries
     * test data.
     */
    private static WebResourceRequest request(Uri url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
