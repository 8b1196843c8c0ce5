/*
 * Opens each screen reached from the home's tabs and checks what it shows, what its buttons
 * validate, and which screen or request a tap leads to. Every test starts with a user stored
 * through MainJxNewActivityTest, and the private helpers build an activity through its full setup,
 * build an intent with one Serializable extra, read a TextView, and click a view and return the
 * toast it caused. Requests never reach a server, so tests that send one wait with
 * MainJxNewActivityTest.awaitToast for the failure toast, while list screens are filled by setting
 * their data directly.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.ApplyBean;
import com.brilaza.systemjx.model.entity.QuestionAnswerBean;
import com.brilaza.systemjx.model.entity.QuestionBean;
import com.brilaza.systemjx.mvvm.ui.fragment.MyServiceListFragment;
import com.brilaza.systemjx.mvvm.viewmodel.HealthCheckViewModel;
import com.edu.common.model.entity.Resp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The screens the home's tabs open. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Before
    public void login() {
        // Stores a token and user id in the shared INewUser service, so screens that need a login
        // open normally.
        MainJxNewActivityTest.storeUser();
    }

    /**
     * setup takes the activity through create, start and resume; idling the main looper afterwards
     * runs posted work such as observers before the test inspects the views.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The explicit component makes the intent look like a real start; only one extra is set, and
     * Serializable covers both the map and the beans these tests pass.
     */
    private static Intent with(Class<?> screen, String key, java.io.Serializable value) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Resets the toast record first, so the result is null when the click shows no toast, rather
     * than a toast left from earlier in the test.
     */
    private static String click(android.app.Activity activity, int id) {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void webPageShowsTheTitleAndAddress() {
        HashMap<String, String> data = new HashMap<>();
        data.put("title", "详情");
        // The map carries the page title and the URL under the keys title and data, and the whole
        // map goes in as the data extra.
        data.put("data", "https://service.example:8551/app/a.html");
        MyWebActivity web = open(MyWebActivity.class, with(MyWebActivity.class, "data", data));
        assertEquals("详情", web.getTitle());
        // The WebView shadow records the last URL given to loadUrl, so this checks the page was
        // requested without any network.
        assertEquals("https://service.example:8551/app/a.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void faqQuestionShowsItsAnswer() {
        QuestionAnswerBean.QuestionAnswerVoListDTO item = new QuestionAnswerBean.QuestionAnswerVoListDTO();
        item.question = "如何报名？";
        item.answer = "在首页点新报名。";
        MyQuestionActivity screen = open(MyQuestionActivity.class, with(MyQuestionActivity.class, "data", item));
        assertEquals("如何报名？", text(screen, R.id.tv_title));
        assertEquals("在首页点新报名。", text(screen, R.id.tv_content));
    }

    @Test
    public void myQuestionsLoadThroughTheirRequest() throws InterruptedException {
        // buildActivity accepts a null intent; the screen's list request fails, and its toast
        // shows the request was sent.
        MyQuestionListActivity screen = open(MyQuestionListActivity.class, null);
        assertNotNull(screen.findViewById(R.id.refresh));
        assertNotNull(MainJxNewActivityTest.awaitToast());
    }

    @Test
    public void questionThreadNeedsAReplyTextAndSendsItOrThePhotoPick() throws InterruptedException {
        QuestionBean question = new QuestionBean();
        question.issueApplyId = "q1";
        question.issueDesc = "教练未到";
        MyQuestionInfoActivity screen = open(MyQuestionInfoActivity.class, with(MyQuestionInfoActivity.class, "data", question));
        assertEquals("教练未到", text(screen, R.id.tv_desc));
        // Waiting for the thread's first load to fail keeps its late toast from landing after
        // click resets the record and being read as the validation message.
        MainJxNewActivityTest.awaitToast();
        assertEquals("请输入回复内容", click(screen, R.id.btn_ok));
        ((EditText) screen.findViewById(R.id.ed_message)).setText("还没到");
        // With text entered the reply is sent; click returns before the request fails, so the
        // failure toast is polled for separately.
        click(screen, R.id.btn_ok);
        assertNotNull(MainJxNewActivityTest.awaitToast());
        // The add cell of the photo row picks a photo.
        RecyclerView photos = screen.findViewById(R.id.rv_img);
        // A RecyclerView outside a laid-out window has no child views; measuring and laying it out
        // at 600 by 300 creates the first cell, the add cell, so it can be clicked.
        photos.measure(0, 0);
        photos.layout(0, 0, 600, 300);
        photos.getChildAt(0).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The started intent is a chooser; its EXTRA_INTENT holds the GET_CONTENT request that
        // actually picks the photo.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void feedbackTakesItsTypeAndNeedsADescription() throws InterruptedException {
        // Type 1 gives the complaint form: its title and input fields must show, while the search,
        // question-list and other feedback buttons must not be in the view tree.
        FeedbackActivity complaint = open(FeedbackActivity.class, with(FeedbackActivity.class, "type", 1));
        assertEquals("我要投诉", complaint.getTitle());
        OnScreen.assertShown(complaint.findViewById(R.id.ed_message), complaint.findViewById(R.id.rv_img),
                complaint.findViewById(R.id.btn_ok));
        OnScreen.assertAbsent(complaint.getWindow().getDecorView(), R.id.search_input, R.id.question_list,
                R.id.online_feedback_button, R.id.suggestion_button);
        assertEquals("请输入问题描述", click(complaint, R.id.btn_ok));
        ((EditText) complaint.findViewById(R.id.ed_message)).setText("收费不合理");
        // A described complaint passes validation and is sent; its request's failure toast is
        // awaited.
        click(complaint, R.id.btn_ok);
        assertNotNull(MainJxNewActivityTest.awaitToast());
    }

    @Test
    public void feedbackPhotoGoesToItsUploadRequest() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, with(FeedbackActivity.class, "type", 0));
        ((EditText) feedback.findViewById(R.id.ed_message)).setText("还没到");
        click(feedback, R.id.btn_ok);
        // The failed feedback's toast text is kept so the photo upload can be matched against the
        // same failure.
        String requestStopped = MainJxNewActivityTest.awaitToast();
        // An 8 by 8 JPEG in a temp file is enough for onImagePicked, which is called directly
        // instead of going through a picker.
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Cleared so awaitToast waits for the upload's own toast instead of returning the
        // feedback's.
        ShadowToast.reset();
        feedback.onImagePicked(photo);
        // The upload is sent and stops in SignInterceptor like the feedback itself.
        assertEquals(requestStopped, MainJxNewActivityTest.awaitToast());
    }

    @Test
    public void aHealthConfirmationThatCannotBeSentSaysSo() throws InterruptedException {
        HealthCheckActivity health = open(HealthCheckActivity.class, null);
        // A successful upload result, as if a photo had been sent, gets past the photo check that
        // formsCheckTheirFieldsBeforeTheirRequests hits, so OK goes on to the confirmation
        // request.
        Resp<String> uploaded = new Resp<>();
        uploaded.success = true;
        uploaded.data = "https://service.example:8551/img/health.jpg";
        new ViewModelProvider(health).get(HealthCheckViewModel.class).getUploadResult().setValue(uploaded);
        click(health, R.id.btn_ok);
        // The confirmation stops before it leaves the app; its failure is shown.
        assertNotNull(MainJxNewActivityTest.awaitToast());
    }

    @Test
    public void applicationsListActsOnEachApplication() throws InterruptedException {
        MyServiceListActivity screen = open(MyServiceListActivity.class, null);
        // The list's own load fails first; awaiting it keeps that toast apart from the ones
        // checked below.
        MainJxNewActivityTest.awaitToast();
        ApplyBean pay = new ApplyBean();
        pay.id = "a1";
        // The two progress values give the rows different actions, as the assertions show: row 1
        // hides tv_pay and has tv_test, while row 0 keeps tv_pay.
        pay.progress = 11;
        pay.tagName = "处理中";
        ApplyBean test = new ApplyBean();
        test.id = "a2";
        test.progress = 14;
        test.tagName = "处理中";
        MyServiceListFragment list = (MyServiceListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        list.refreshApplies("", new ArrayList<>(Arrays.asList(pay, test)));
        RecyclerView rows = screen.findViewById(R.id.rv_list);
        rows.measure(0, 0);
        // Laid out 2000 px tall so both rows are created, as children 0 and 1.
        rows.layout(0, 0, 600, 2000);
        View second = rows.getChildAt(1);
        assertEquals(View.GONE, second.findViewById(R.id.tv_pay).getVisibility());
        second.findViewById(R.id.tv_test).performClick();
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseTestActivity.class.getName(), report.getComponent().getClassName());
        // The test button passes the application's id as businessApplyId, the extra that makes
        // ChooseTestActivity show its upload area.
        assertEquals("a2", report.getStringExtra("businessApplyId"));
        second.performClick();
        assertEquals(MyServiceInfoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ShadowToast.reset();
        // Pay on the first row sends a request; the reset above lets its failure toast be told
        // apart.
        rows.getChildAt(0).findViewById(R.id.tv_pay).performClick();
        assertNotNull(MainJxNewActivityTest.awaitToast());
    }

    @Test
    public void applicationDetailShowsItsTimeline() {
        ApplyBean apply = new ApplyBean();
        apply.id = "a1";
        apply.businessTypeDesc = "新报名";
        apply.progressDesc = "处理中";
        ApplyBean.OperationVoListDTO step = new ApplyBean.OperationVoListDTO();
        step.orgName = "驾校";
        step.createTime = "2024-01-01";
        apply.operationVoList = new ArrayList<>(Arrays.asList(step));
        MyServiceInfoActivity screen = open(MyServiceInfoActivity.class, with(MyServiceInfoActivity.class, "data", apply));
        assertEquals("新报名", text(screen, R.id.tv_title));
        // One operation step gives exactly one timeline row.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void resultPageLeadsToMyApplications() {
        MyServiceResultActivity screen = open(MyServiceResultActivity.class, null);
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals(MyServiceListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void schoolPageHasItsTabsAndLoadsThroughItsRequest() throws InterruptedException {
        SchoolInfoActivity screen = open(SchoolInfoActivity.class, with(SchoolInfoActivity.class, "id", "s1"));
        // The pager's adapter holds six tabs.
        assertEquals(6, ((ViewPager2) screen.findViewById(R.id.vp)).getAdapter().getItemCount());
        // The detail request stops before the server and its error path is silent: no header.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(screen, R.id.tv_name));
    }

    @Test
    public void formsCheckTheirFieldsBeforeTheirRequests() {
        // Each form's OK is clicked with nothing filled in, and the toast click returns is that
        // form's message for the empty form.
        HealthCheckActivity health = open(HealthCheckActivity.class, null);
        assertEquals("请先上传照片", click(health, R.id.btn_ok));
        ChangeIntoRequestActivity into = open(ChangeIntoRequestActivity.class, null);
        assertEquals("请选择转入类型", click(into, R.id.btn_ok));
        // The school field opens ChooseSchoolActivity for a result rather than a plain start.
        into.findViewById(R.id.tv_school).performClick();
        assertEquals(ChooseSchoolActivity.class.getName(), shadowOf(into).getNextStartedActivityForResult().intent.getComponent().getClassName());
        DropoutRequestActivity dropout = open(DropoutRequestActivity.class, null);
        assertEquals("请选择退学原因", click(dropout, R.id.btn_ok));
    }
}
