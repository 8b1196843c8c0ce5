/*
 * Opens each remaining learning screen in Robolectric with a stored login and checks what it shows
 * around its server requests. The requests fail inside the app, so the tests wait for the
 * resulting error toast. They then post chosen results straight into the screen's view model
 * LiveData through EduApp.post. Clicks are followed by Edu.idle, so work posted to the main looper
 * runs before views are read. OnScreen asserts which views are shown and which ids are absent from
 * a screen, so views from other layouts are caught.
 */
package com.edu.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.edu.twohour.EduApp;
import com.edu.twohour.model.entity.Option;
import com.edu.twohour.model.entity.Questions;
import com.edu.twohour.model.entity.ResultAdConfigBean;
import com.edu.twohour.model.entity.StudyRecord;
import com.edu.twohour.model.entity.TestBean;
import com.edu.twohour.model.entity.Topic;
import com.edu.twohour.model.entity.VideoInfo;
import com.edu.twohour.mvvm.ui.adapter.VideoRecordAdapter;
import com.edu.twohour.mvvm.viewmodel.ExamViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The other learning screens, up to their requests. */
@RunWith(RobolectricTestRunner.class)
public class LearningScreensTest {

    @Before
    public void setUp() {
        // Every screen here needs a logged-in user before it is built.
        Edu.login();
    }

    /**
     * Reads a TextView's current text by id; the cast fails if the id names some other kind of
     * view.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void optionalCourseJustPlaysAndTellsTheEnd() {
        String url = "https://cdn.example/extend.mp4";
        // Robolectric's media player needs registered info for the source, here an 8000 ms
        // duration and a 0 ms preparation delay, or preparing that URL fails.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8_000, 0));
        VideoInfo info = Edu.info(url);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtendVideoActivity.class)
                .putExtra("info", info).putExtra("video_list", info.channelList);
        // setup() starts playback of the registered source from the info and channel list extras.
        ExtendVideoActivity activity = Robolectric.buildActivity(ExtendVideoActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.page_title), text(activity, R.id.page_title));
        // Within the last five seconds the player pauses and the end is told.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // An 8 s clip with 4 s of looper time played leaves 4 s, which is inside the last five
        // seconds, so the end toast is the latest one.
        assertEquals(activity.getString(R.string.play_end), ShadowToast.getTextOfLatestToast());
        // The line switcher opens a list dialog, and its first item is checked by its label.
        activity.findViewById(R.id.switch_line).performClick();
        AlertDialog lines = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("播放线路1", lines.getListView().getAdapter().getItem(0));
    }

    @Test
    public void quizShowsTheRightAnswerBesideTheChosenOne() throws InterruptedException {
        // Only options A to C are set, with B as the answer, and b0 is expected to be hidden for
        // this three-option question.
        TestBean bean = new TestBean();
        bean.topicQuestion = "行车中遇到行人横穿道路时应当？";
        bean.topicOptionA = "鸣喇叭";
        bean.topicOptionB = "减速让行";
        bean.topicOptionC = "加速通过";
        bean.topicAnswer = "B";
        bean.topicAnalysis = "应当减速让行。";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("data", bean);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.b0).getVisibility());
        // The question scrolls in its own part, below the toolbar.
        View question = (View) activity.findViewById(R.id.v3).getParent().getParent();
        OnScreen.assertShown(question, activity.findViewById(R.id.v3), activity.findViewById(R.id.o2), activity.findViewById(R.id.q2));
        // Clicking a0 makes the result line report C as the chosen answer, so a0 is the view for
        // option C.
        activity.findViewById(R.id.a0).performClick();
        Edu.idle();
        // The result line pairs the right answer B with the chosen C.
        assertEquals("正确答案是 B    您的答案是 C", text(activity, R.id.k2));
        OnScreen.assertShown(activity.findViewById(R.id.k2), activity.findViewById(R.id.n2), activity.findViewById(R.id.p));
        // y is disabled once an answer has been given.
        assertTrue(!activity.findViewById(R.id.y).isEnabled());
        // The ad configuration request fails, so the store buttons stay hidden.
        Edu.awaitToast();
        // b stays GONE because no ad config with isShow set ever reached the screen.
        assertEquals(View.GONE, activity.findViewById(R.id.b).getVisibility());
        // p closes the screen.
        activity.findViewById(R.id.p).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeButtonOpensTheStoreWhenTheAppHasNoLauncher() {
        // The app is installed but has no launchable activity, so the store page is asked for.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.edu.dzxc";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        TestBean bean = new TestBean();
        bean.topicQuestion = "行车中遇到行人横穿道路时应当？";
        bean.topicOptionA = "减速让行";
        bean.topicAnswer = "A";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("data", bean);
        // This question has a single option, A, which is also the answer.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        ResultAdConfigBean ad = new ResultAdConfigBean();
        ad.isShow = 1;
        // A ViewModelProvider scoped to the activity returns the same ExamViewModel the screen
        // observes, so the posted config with isShow 1 reaches the screen.
        EduApp.post(new ViewModelProvider(activity).get(ExamViewModel.class).getAdConfigResult(), EduApp.ok(ad));
        activity.findViewById(R.id.y).performClick();
        Edu.idle();
        // With the ad config shown as allowed, b becomes visible after y is clicked.
        OnScreen.assertShown(activity.findViewById(R.id.b));
        activity.findViewById(R.id.b).performClick();
        // With no launchable activity and no store activity to handle the request, the screen
        // falls back to this toast.
        assertEquals("没有找到应用商城", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studyRecordsAskForStatusAndRecords() throws InterruptedException {
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
        // The status and records requests start with the screen, and the first failure toast shows
        // they have run.
        assertNotNull(Edu.awaitToast());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        OnScreen.assertShown(activity.findViewById(R.id.tv_study_status), activity.findViewById(R.id.tv_message),
                activity.findViewById(R.id.refresh_layout), list);
        // These ids belong to other layouts and must not appear anywhere in this screen.
        OnScreen.assertAbsent(list.getRootView(), R.id.toolbar, R.id.message_view, R.id.county_view);

        // A record under review offers its entry and shows both shots.
        StudyRecord record = new StudyRecord();
        record.coursewareName = "第一课";
        record.auditStatusDesc = "待审核";
        record.studyTime = "2024-01-05 09:00";
        // auditStatus 2 is the under-review case, which shows the row's status, score and both
        // images.
        record.auditStatus = 2;
        record.photoVoList = new ArrayList<>();
        // One absolute URL and one bare file name, so both forms of photo URL reach the row.
        for (String url : new String[] {"https://oss.example/a.jpg", "b.jpg"}) {
            StudyRecord.PhotoVo photo = new StudyRecord.PhotoVo();
            photo.photoUrl = url;
            record.photoVoList.add(photo);
        }
        ((VideoRecordAdapter) list.getAdapter()).setRecords(new ArrayList<>(Collections.singletonList(record)));
        // Idling lets the RecyclerView lay out the new row before getChildAt(0) reads it.
        Edu.idle();
        View row = list.getChildAt(0);
        OnScreen.assertShown(row.findViewById(R.id.tv_video_status), row.findViewById(R.id.tv_record_title),
                row.findViewById(R.id.tv_study_time), row.findViewById(R.id.tv_score_value),
                row.findViewById(R.id.iv_record_cover), row.findViewById(R.id.iv_record_icon));
        // These ids come from another row layout and must be absent from the record row.
        OnScreen.assertAbsent(row, R.id.tv_time, R.id.tv_name, R.id.iv_thumb, R.id.iv_play, R.id.tv_score);
    }

    @Test
    public void courseListLoadsAndItsExamButtonOpensTheExam() throws InterruptedException {
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        assertNotNull(Edu.awaitToast());
        OnScreen.assertShown(activity.findViewById(R.id.h2), activity.findViewById(R.id.tl_course_list), activity.findViewById(R.id.x));
        activity.findViewById(R.id.x).performClick();
        // Clicking x starts ExamMainActivity, and the started intent is read from the activity's
        // shadow.
        assertEquals(ExamMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void examLandingAsksForThePaperFirst() throws InterruptedException {
        ExamMainActivity activity = Robolectric.buildActivity(ExamMainActivity.class).setup().get();
        assertNotNull(Edu.awaitToast());
        OnScreen.assertShown(activity.findViewById(R.id.description_id), activity.findViewById(R.id.start_button_id));
        // Until the paper has loaded, the start button does nothing.
        ShadowToast.reset();
        activity.findViewById(R.id.start_button_id).performClick();
        Edu.idle();
        assertEquals(null, ShadowToast.getLatestToast());
    }

    /**
     * Builds a single-answer topic (answerType 1) with two options; the first has selected set to
     * true and is expected to be reported as the right answer A.
     */
    private static Topic topic(String id) {
        Topic topic = new Topic();
        topic.id = id;
        topic.answerType = 1;
        topic.topicDesc = "遇到行人横穿道路时应当？";
        topic.analysisDesc = "应当减速让行。";
        Option right = new Option();
        right.id = 1;
        right.optionDesc = "减速让行";
        right.selected = true;
        Option wrong = new Option();
        wrong.id = 2;
        wrong.optionDesc = "加速通过";
        topic.options = Arrays.asList(right, wrong);
        return topic;
    }


    @Test
    public void examAsksBeforeGivingUp() throws InterruptedException {
        ExamActivity activity = Robolectric.buildActivity(ExamActivity.class).setup().get();
        // The paper and the analysis setting are asked for; both requests stop in the app.
        Edu.await(() -> ShadowToast.shownToastCount() >= 2);
        ExamViewModel viewModel = new ViewModelProvider(activity).get(ExamViewModel.class);
        ResultAdConfigBean analysis = new ResultAdConfigBean();
        analysis.isShow = 1;
        // isShow 1 on the analysis setting is what makes the wrong answer below show the analysis
        // text.
        EduApp.post(viewModel.getAdConfigResult(), EduApp.ok(analysis));
        Questions paper = new Questions();
        // topicCount 2 matches the two topics, so the pager has the two pages used below.
        paper.topicCount = 2;
        paper.topicList = Arrays.asList(topic("1"), topic("2"));
        EduApp.post(viewModel.getQuestionsResult(), EduApp.ok(paper));
        // Edu.page returns the pager's page at the given position.
        View page = Edu.page(activity, R.id.view_pager_id, 0);
        OnScreen.assertShown(page, page.findViewById(R.id.tv_exam_title), page.findViewById(R.id.btn_favorite), page.findViewById(R.id.btn_submit));
        // A wrong answer shows the right one and its analysis; prev and next stay.
        ((RecyclerView) page.findViewById(R.id.rv_exam_options)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The page is looked up again after the click before its views are read.
        page = Edu.page(activity, R.id.view_pager_id, 0);
        // The tag names A, the letter of the first option.
        assertEquals("回答错误，正确答案是A", ((TextView) page.findViewById(R.id.tv_exam_tag)).getText().toString());
        TextView score = page.findViewById(R.id.tv_exam_score);
        assertEquals("应当减速让行。", score.getText().toString());
        OnScreen.assertShown(score, page.findViewById(R.id.btn_favorite), page.findViewById(R.id.btn_submit));
        // btn_submit moves the pager to the second page, where btn_favorite must be shown.
        page.findViewById(R.id.btn_submit).performClick();
        OnScreen.assertShown(Edu.page(activity, R.id.view_pager_id, 1).findViewById(R.id.btn_favorite));
        // finish() does not close the screen here; it asks first, and the latest dialog carries
        // that question.
        activity.finish();
        Edu.idle();
        assertEquals("放弃本次测试？", Edu.message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void scoreAsksForTheResult() throws InterruptedException {
        // showAd true makes the screen start with its ad setting on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class).putExtra("showAd", true);
        ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
        // The result request fails at start with a toast.
        assertNotNull(Edu.awaitToast());
        // btn_back closes the screen.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
