/*
 * Exercises course playback in VideoActivity against Robolectric's ShadowMediaPlayer. It covers
 * starting a new study record, saving the play position, the face-check prompt at a capture
 * moment, the end-of-video save and quiz, and the leave and line-switch dialogs. setUp logs in and
 * registers a 30-minute media file for the course URL. open writes a saved position, builds the
 * intent from a two-line VideoInfo and runs the activity through setup. Tests then advance the
 * main looper, call onPositionChanged directly, or set PlayViewModel's live data in place of
 * server answers, and read the dialog or started intent that follows.
 */
package com.edu.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import org.robolectric.RuntimeEnvironment;

import com.brilaza.systemjx.R;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.TestBean;
import com.edu.twohour.model.entity.VideoInfo;
import com.edu.twohour.mvvm.viewmodel.PlayViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import util.SpUtils;

/** Studying a course in VideoActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * The first play line, registered with the media shadow in setUp so the player can prepare it.
     */
    private static final String URL = "https://cdn.example/course7.mp4";

    @Before
    public void setUp() {
        Edu.login();
        // The course's video: 30 minutes, ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(1_800_000, 0));
    }

    /**
     * The saved position is written to SpUtils under curPosition before the activity starts. The
     * new-study test passes -1 and the others pass 0.
     */
    private VideoActivity open(long savedPosition) {
        SpUtils.getInstance().put("curPosition", savedPosition);
        // Two URLs give two play lines, which the line-switch test counts.
        VideoInfo info = Edu.info(URL, "https://cdn.example/course7-line2.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("info", info).putExtra("video_list", info.channelList);
        // setup drives the activity through create, start, postCreate, resume and visible, so the
        // screen is live before the test acts.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        return controller.get();
    }

    /** Plays past the first position report, which restores the saved position. */
    private static void play() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static PlayViewModel viewModel(VideoActivity activity) {
        return new ViewModelProvider(activity).get(PlayViewModel.class);
    }

    @Test
    public void newStudyStartsItsRecordAndShowsTheRequestFailure() throws InterruptedException {
        // With -1 saved, the screen begins a new study and its start request ends in a dialog.
        VideoActivity activity = open(-1);
        AlertDialog dialog = Edu.awaitDialog();
        // startPlay stops in the app; the screen offers to leave or try again.
        assertEquals("重试", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The title is course_title_format filled with the course name 课程7.
        assertEquals(activity.getString(R.string.course_title_format, "课程7"),
                ((android.widget.TextView) activity.findViewById(R.id.course_title)).getText().toString());
    }

    @Test
    public void playbackReportsItsPositionWhichIsSavedForResume() {
        VideoActivity activity = open(0);
        play();
        // Three more seconds of playback after the first report yield a later position report. It
        // is written back under curPosition, so the value read is above 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(SpUtils.getInstance().getLong("curPosition") > 0);
        assertNotNull(activity.findViewById(R.id.player_view));
    }

    @Test
    public void captureMomentPausesAndAnUnverifiedFaceOpensTheFaceCheckAfterFiveSeconds() {
        VideoActivity activity = open(0);
        play();
        // The first capture moment (captureCount 1: every 10 minutes) is crossed.
        activity.onPositionChanged(600_500);
        // The server's answer to repeatRecognize: this face is not yet verified.
        Resp<String> notVerified = new Resp<>();
        // success true with data "0" means not verified; the next test sends "1" for verified.
        notVerified.success = true;
        notVerified.data = "0";
        // setValue on the main thread delivers to the activity's active observer at once.
        viewModel(activity).getRepeatRecognizeResult().setValue(notVerified);
        Edu.idle();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("5秒后将进行人脸识别", Edu.message(dialog));
        // Five seconds of looper time run the countdown that the dialog announces.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The native engine does not load here, so the camera face check is chosen.
        assertEquals(FaceDetectActivity.class.getName(), next.getComponent().getClassName());
        // The video info travels on to the face check under "info".
        assertNotNull(next.getParcelableExtra("info"));
    }

    @Test
    public void verifiedFaceGoesOnPlaying() {
        VideoActivity activity = open(0);
        play();
        // The same capture moment as above: 600 500 ms is just past ten minutes.
        activity.onPositionChanged(600_500);
        Resp<String> verified = new Resp<>();
        verified.success = true;
        verified.data = "1";
        viewModel(activity).getRepeatRecognizeResult().setValue(verified);
        Edu.idle();
        // With a verified face, nothing is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void endOfTheVideoSavesTheHoursAndOpensTheQuiz() throws InterruptedException {
        VideoActivity activity = open(0);
        play();
        PlayViewModel viewModel = viewModel(activity);
        TestBean quiz = new TestBean();
        quiz.topicQuestion = "题目";
        ((MutableLiveData<TestBean>) viewModel.getTestBean()).setValue(quiz);
        // The quiz is set on the model before the end is reached.
        ShadowToast.reset();
        // The last five seconds count as the end: stopPlay is requested.
        activity.onPositionChanged(1_796_000);
        // At 1 796 000 of 1 800 000 ms, 4 s remain, inside the last five seconds, so play_finished
        // is toasted.
        assertEquals(activity.getString(R.string.play_finished), ShadowToast.getTextOfLatestToast());
        // The request stops in the app and the screen offers to try again.
        AlertDialog failed = Edu.awaitDialog();
        assertEquals("重试", failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Dismissed so the dialog read next is the one the save result raises.
        failed.dismiss();
        // Had the server answered, the hours would be saved.
        ((MutableLiveData<PlayViewModel.PlayResult>) viewModel.getPlayState())
                .setValue(new PlayViewModel.PlayResult(false, true, null));
        Edu.idle();
        // A PlayResult built as (false, true, null) raises the saved-hours dialog.
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("保存学时成功", Edu.message(dialog));
        // The negative button of that dialog leads on: it starts TestActivity and the player
        // finishes.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Edu.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAsksFirstAndLineSwitchOffersEachLine() {
        VideoActivity activity = open(0);
        activity.findViewById(R.id.change_line).performClick();
        AlertDialog lines = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The line dialog lists one entry per channel, labelled 播放线路 and a 1-based number, so
        // index 1 reads 播放线路2.
        assertEquals(2, lines.getListView().getAdapter().getCount());
        assertEquals("播放线路2", lines.getListView().getAdapter().getItem(1));
        lines.dismiss();
        // Calling finish raises a confirmation dialog warning that the study record will not be
        // saved.
        activity.finish();
        AlertDialog exit = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("您一旦退出当前页面，当前学习记录将不会保存", Edu.message(exit));
        // Only after its positive button is clicked is the screen expected to be finishing.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Edu.idle();
        assertTrue(activity.isFinishing());
    }
}
