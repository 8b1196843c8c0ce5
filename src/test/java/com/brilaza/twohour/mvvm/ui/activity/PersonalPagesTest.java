/*
 * Covers the user info, study time, study log and notice screens. With a stored user each screen
 * sends its request on open, and that request ends in a toast. Without a stored user, user info
 * and the study log start the login screen instead. Logout on user info clears the user held by
 * the IOldUser service found through LRouter and opens the login. The study-log test fills the
 * adapter with one hand-built StudyLog and checks the row text, which views each layout has, and
 * the progress label.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.brilaza.twohour.Bt;
import com.brilaza.twohour.mvvm.model.entity.Date;
import com.brilaza.twohour.mvvm.model.entity.StudyLog;
import com.brilaza.twohour.mvvm.ui.adapter.VideoRecordAdapter;
import com.edu.common.model.api.service.IOldUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import res.ViewIds;

/** User info, study time, study log and the notices. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPagesTest {

    @Test
    public void userInfoAsksForItsDataAndLogsOut() throws Exception {
        Bt.freshViewModelFactory();
        Bt.storeUser(Bt.ALL_MODULES);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertNotNull(Bt.awaitToast());
        info.findViewById(ViewIds.logout).performClick();
        // After logout the IOldUser service found through LRouter has no user.
        assertNull(LRouter.getByJava(IOldUser.class).getUser());
        // The login is started through the application, so its intent is read from the
        // application's shadow rather than the activity's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void userInfoAndStudyLogWithoutAStoredUserOpenTheLogin() throws Exception {
        Bt.freshViewModelFactory();
        // No user is stored, so each screen starts the login instead of loading; both intents are
        // read from the application's shadow.
        Robolectric.buildActivity(UserInfoActivity.class).setup();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        Robolectric.buildActivity(VideoRecordActivity.class, new Intent().putExtra("num", 5)).setup();
        login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void studyTimeAndNoticeGoToTheirRequests() throws Exception {
        Bt.storeUser(Bt.ALL_MODULES);
        Robolectric.buildActivity(StudyTimeActivity.class).setup();
        assertNotNull(Bt.awaitToast());

        // Toasts are reset so the toast awaited next belongs to the notice, not to the study-time
        // screen.
        org.robolectric.shadows.ShadowToast.reset();
        Intent intent = new Intent().putExtra("key", "KJXZ").putExtra("title", "视频须知");
        InstructionsActivity notice = Robolectric.buildActivity(InstructionsActivity.class, intent).setup().get();
        // The title extra becomes the screen's title text.
        assertEquals("视频须知", Bt.text(notice, ViewIds.txtTitle));
        assertNotNull(Bt.awaitToast());
    }

    @Test
    public void studyLogRowsShowCourseTimeAndReview() throws Exception {
        Bt.storeUser(Bt.ALL_MODULES);
        VideoRecordActivity record = Robolectric.buildActivity(VideoRecordActivity.class, new Intent().putExtra("num", 5)).setup().get();
        assertNotNull(Bt.awaitToast());

        StudyLog log = new StudyLog();
        log.countentName = "第一课";
        log.studyResult = "1";
        log.studyDate = new Date();
        // The row adds 1900 to year and 1 to the zero-based month, so 124 and 0 read as 2024-1;
        // unset minutes and seconds print as 0, giving 9:0:0.
        log.studyDate.year = 124;
        log.studyDate.month = 0;
        log.studyDate.date = 5;
        log.studyDate.hours = 9;
        RecyclerView list = record.findViewById(ViewIds.recycler_view);
        VideoRecordAdapter adapter = (VideoRecordAdapter) list.getAdapter();
        // The log is handed straight to the adapter, since the screen's own request does not
        // return data.
        adapter.setLogs(Collections.singletonList(log));
        Bt.idle();
        // As asserted, tv_time holds the course-name line and tv_name the study-time line, each
        // label followed by two full-width spaces.
        assertEquals("课程名称　　第一课", ((TextView) list.getChildAt(0).findViewById(ViewIds.tv_time)).getText().toString());
        assertEquals("学习时间　　2024-1-5 9:0:0", ((TextView) list.getChildAt(0).findViewById(ViewIds.tv_name)).getText().toString());
        // A studyResult of 1 shows as passed.
        assertEquals("通过", ((TextView) list.getChildAt(0).findViewById(ViewIds.tv_score)).getText().toString());
        OnScreen.assertShown(record.findViewById(R.id.toolbar), list, record.findViewById(R.id.message_view),
                record.findViewById(R.id.county_view));
        // The list sits in a layout without these ids, and the row check below does the same for a
        // single row.
        OnScreen.assertAbsent(list.getRootView(), R.id.tv_study_status, R.id.tv_message, R.id.refresh_layout);
        android.view.View row = list.getChildAt(0);
        OnScreen.assertShown(row.findViewById(R.id.tv_time), row.findViewById(R.id.tv_name),
                row.findViewById(R.id.iv_thumb), row.findViewById(R.id.iv_play), row.findViewById(R.id.tv_score));
        OnScreen.assertAbsent(row, R.id.tv_video_status, R.id.tv_record_title, R.id.tv_study_time,
                R.id.tv_score_value, R.id.iv_record_cover, R.id.iv_record_icon);
        // With the single log set above, formatProgress(5) is expected to read 1/5.
        assertEquals("1/5", adapter.formatProgress(5));
    }
}
