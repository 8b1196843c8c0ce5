/*
 * Starts MainActivity through the launch route for a stored user before every test and keeps the
 * MainViewModel it observes. Each test then posts chosen results into that model's LiveData and
 * checks what the home does with them. Tabs are changed by clicking bottom navigation ids and then
 * idling, and titles are read from the toolbar title view. Navigation is checked through
 * next(main), the next intent the activity started. One test runs a local HTTP server that serves
 * a real JPEG, so the head photo download and cache can run end to end.
 */
package com.edu.twohour.mvvm.ui.activity;

import static com.edu.twohour.EduApp.next;
import static com.edu.twohour.EduApp.ok;
import static com.edu.twohour.EduApp.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.systemjx.OnScreen;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.UserInfo;
import com.edu.twohour.EduApp;
import com.edu.twohour.model.entity.HeadPhotoBean;
import com.edu.twohour.model.entity.Questions;
import com.edu.twohour.mvvm.viewmodel.MainViewModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;

/** The tabbed home that the launcher opens for a stored user, and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The activity under test, rebuilt before each test.
     */
    private MainActivity main;
    /**
     * This is the same instance the activity observes, because the provider is scoped to main.
     */
    private MainViewModel viewModel;

    @Before
    public void launch() {
        EduApp.storeUser();
        Intent route = EduApp.launchRoute();
        // A stored user must resolve the launch route to MainActivity; if it does not, every test
        // fails here first.
        assertEquals(MainActivity.class.getName(), route.getComponent().getClassName());
        main = EduApp.start(MainActivity.class, route);
        viewModel = new ViewModelProvider(main).get(MainViewModel.class);
    }

    private String title() {
        return ((TextView) main.findViewById(ViewIds.toolbarTitle)).getText().toString();
    }

    /**
     * Clicks a bottom tab and idles, so the fragment switch and the title update run before the
     * caller reads them.
     */
    private void tab(int id) {
        main.findViewById(id).performClick();
        EduApp.idle();
    }

    @Test
    public void tabsMenuAndBack() {
        assertEquals("安全警示教育", title());
        // Not opened from the driving-school app, the home has no way back.
        assertNull(((Toolbar) main.findViewById(ViewIds.toolbar)).getNavigationIcon());
        // The notice shows on every launch (nothing writes the flag it reads).
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tab(ViewIds.navExam);
        assertEquals("知识测试", title());
        OnScreen.assertShown(main.findViewById(ViewIds.exam_info), main.findViewById(ViewIds.exam_tip),
                main.findViewById(ViewIds.submit_button));
        // The exam tab's views stand one under the other, not over each other.
        assertTrue(main.findViewById(ViewIds.submit_button).getTop() >= main.findViewById(ViewIds.exam_tip).getBottom());
        tab(ViewIds.navPractice);
        assertEquals("题目练习", title());
        tab(ViewIds.navPersonCenter);
        assertEquals("个人中心", title());
        OnScreen.assertShown(main.findViewById(ViewIds.avatar), main.findViewById(ViewIds.progress_bar),
                main.findViewById(ViewIds.change_city), main.findViewById(ViewIds.video_record), main.findViewById(ViewIds.suggestion));
        assertTrue(main.findViewById(ViewIds.change_city).getTop() >= main.findViewById(ViewIds.progress_bar).getBottom());
        // web_container belongs to another profile layout and must not be in the content view.
        OnScreen.assertAbsent(main.findViewById(android.R.id.content), ViewIds.web_container);
        // The refresh item is not in the options menu at all, while the settings item is present
        // and visible.
        assertNull(shadowOf(main).getOptionsMenu().findItem(ViewIds.menuRefresh));
        MenuItem setting = shadowOf(main).getOptionsMenu().findItem(ViewIds.menuSetting);
        assertTrue(setting.isVisible());
        main.onOptionsItemSelected(setting);
        assertEquals(SettingActivity.class.getName(), next(main).getComponent().getClassName());
        // The first back only warns; a second one within 2 s leaves.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startRequestsStopInTheAppAndShowTheirError() throws InterruptedException {
        // Head photo, face configs and the study tab's loads all go to the server at start.
        assertNotNull(EduApp.awaitToast());
    }

    @Test
    public void placeholderHeadPhotoAsksForANewPhoto() {
        HeadPhotoBean photo = new HeadPhotoBean();
        // The home treats this stored head URL as a placeholder, so posting it opens the ID photo
        // change screen.
        photo.headUrl = "http://images.example/safetyEducation/image/20241230/19d06e0d5e24ceb7c6c4c91b9217a1ca_979.jpg";
        post(viewModel.getHeadPhoto(), ok(photo));
        assertEquals(ChangeIdPhotoActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void headPhotoIsDownloadedAndCachedAsBase64() throws Exception {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A real 4x4 JPEG is encoded so that the download yields image bytes that can be decoded.
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Port 0 lets the system pick a free port, which is read back from getAddress() below.
        com.sun.net.httpserver.HttpServer server =
                com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/head.jpg", exchange -> {
            // The length header is the exact byte count, so the client can read the whole body.
            exchange.sendResponseHeaders(200, jpeg.size());
            exchange.getResponseBody().write(jpeg.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            HeadPhotoBean photo = new HeadPhotoBean();
            // The query string is part of the URL that the cached faceBase64Url must match
            // exactly.
            photo.headUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/head.jpg?Expires=1";
            post(viewModel.getHeadPhoto(), ok(photo));
            // Polls up to 100 times at 50 ms, about 5 s in all, because the download and caching
            // finish asynchronously.
            for (int i = 0; i < 100 && !photo.headUrl.equals(util.SpUtils.getInstance().getString("faceBase64Url", "")); i++) {
                Thread.sleep(50);
            }
            assertEquals(photo.headUrl, util.SpUtils.getInstance().getString("faceBase64Url", ""));
            // A non-empty Base64 value shows the image bytes were stored alongside the URL.
            assertTrue(util.SpUtils.getInstance().getString("faceBase64", "").length() > 0);
        } finally {
            // The server is stopped with no delay, even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void progressStatusLeadsOnward() {
        Item status = new Item();
        // Status id 2 opens the score screen directly, while id 1 below opens a dialog instead.
        status.id = "2";
        post(viewModel.getProgressStatus(), ok(status));
        assertEquals(ScoreActivity.class.getName(), next(main).getComponent().getClassName());
        status.id = "1";
        post(viewModel.getProgressStatus(), ok(status));
        TextView nextButton = ShadowDialog.getLatestDialog().findViewById(ViewIds.btnNext);
        // The dialog's next button starts disabled and is enabled only after a wait.
        assertFalse(nextButton.isEnabled());
        // Five seconds of looper time is enough for the button to become enabled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(nextButton.isEnabled());
        nextButton.performClick();
        assertEquals(ExamActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void studyTabMenuGoesToTheExamTab() {
        // iv_menu comes from a different id class than ViewIds, because it lives in the study
        // tab's layout.
        main.findViewById(resource.ViewIds.iv_menu).performClick();
        EduApp.idle();
        assertEquals("知识测试", title());
    }

    @Test
    public void examTabShowsThePaper() {
        Questions paper = new Questions();
        paper.topicCount = 50;
        paper.fullMark = 100;
        paper.duration = 45;
        post(viewModel.getQuestions(), ok(paper));
        // The info text is built from topicCount, fullMark and duration; the values 50, 100 and 45
        // give the two-line text checked here.
        assertEquals("本试卷共50道题  满分100分\n考试时间45分钟",
                ((TextView) main.findViewById(ViewIds.exam_info)).getText().toString());
    }

    @Test
    public void practiceButtonsOpenTheQuestionBank() {
        main.findViewById(ViewIds.answer_r4).performClick();
        Intent answer = next(main);
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        // answer_r4 passes userType R4 to the question bank.
        assertEquals("R4", answer.getStringExtra("userType"));
    }

    @Test
    public void profileTabShowsTheStudentAndLinks() {
        tab(ViewIds.navPersonCenter);
        UserInfo info = new UserInfo();
        info.userRealName = "张三";
        info.linkPhone = "13800001111";
        post(viewModel.getUserInfo(), ok(info));
        assertEquals("张三", ((TextView) main.findViewById(ViewIds.real_name)).getText().toString());
        ((android.view.View) main.findViewById(ViewIds.avatar).getParent()).performClick();
        Intent userInfo = next(main);
        assertEquals(UserInfoActivity.class.getName(), userInfo.getComponent().getClassName());
        assertEquals("张三", ((UserInfo) userInfo.getParcelableExtra("user")).userRealName);

        Item status = new Item();
        status.id = "2";
        status.text = "作弊";
        // A canTest status with id 2 and its text makes study_status open the appeal screen.
        post(viewModel.getCanTest(), ok(status));
        main.findViewById(ViewIds.study_status).performClick();
        assertEquals(AppealActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(ViewIds.change_city).performClick();
        assertEquals(ChangeUserCityActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(ViewIds.video_record).performClick();
        assertEquals(VideoRecordActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(ViewIds.suggestion).performClick();
        assertEquals(SuggestionActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void reloadAfterRecreationRefreshesTheShownStudyTab() {
        // The screen is recreated (a rotation); the pager keeps the tab fragments it restored.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class, EduApp.launchRoute()).setup().recreate().get();
        EduApp.idle();
        // The reload item is handed in as a RoboMenuItem with that id instead of being taken from
        // the inflated menu.
        recreated.onOptionsItemSelected(new RoboMenuItem(ViewIds.menuReload));
        // The shown study list starts its pull-down refresh.
        assertTrue(((SmartRefreshLayout) recreated.findViewById(resource.ViewIds.srl_refresh)).getState().isHeader);
    }
}
