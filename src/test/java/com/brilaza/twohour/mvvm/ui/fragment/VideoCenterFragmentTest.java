/*
 * Robolectric tests for the video tab of MainActivity, reached with a user holding one module.
 * openTab waits out the failed list request, then resets toasts and started intents so each test
 * reads only what its own clicks cause. The tests fill VideoAdapter by hand and lay out the
 * RecyclerView so every row exists as a child. They then click rows and notice steps to see which
 * ones start VideoActivity or InstructionsActivity.
 */
package com.brilaza.twohour.mvvm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.brilaza.twohour.Bt;
import com.brilaza.twohour.mvvm.model.entity.Video;
import com.brilaza.twohour.mvvm.ui.activity.InstructionsActivity;
import com.brilaza.twohour.mvvm.ui.activity.MainActivity;
import com.brilaza.twohour.mvvm.ui.activity.VideoActivity;
import com.brilaza.twohour.mvvm.ui.adapter.VideoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import res.ViewIds;

/** The video tab, its notices, the review step and the video tiles. */
@RunWith(RobolectricTestRunner.class)
public class VideoCenterFragmentTest {

    private MainActivity openTab() throws Exception {
        Bt.storeUser("MODULE_KEJIAN");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list request stops in the app; its error shows as a toast.
        assertNotNull(Bt.awaitToast());
        ShadowToast.reset();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    @Test
    public void noticeRowsOpenTheirTextsAndTheReviewStepAsksItsRequest() throws Exception {
        MainActivity main = openTab();
        main.findViewById(ViewIds.rl_step_one).performClick();
        Intent notice = shadowOf(main).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), notice.getComponent().getClassName());
        // Each notice row passes its own key extra: KJXZ for the first row, YHXZ for the second.
        assertEquals("KJXZ", notice.getStringExtra("key"));
        main.findViewById(ViewIds.rl_step_two).performClick();
        assertEquals("YHXZ", shadowOf(main).getNextStartedActivity().getStringExtra("key"));

        // With no unfinished video the review step shows; it asks whether all is learnt.
        View stepThree = main.findViewById(ViewIds.rl_step_three);
        assertEquals(View.VISIBLE, stepThree.getVisibility());
        stepThree.performClick();
        // The review step's request also ends in a toast, which is all of it the test can observe.
        assertNotNull(Bt.awaitToast());
    }

    @Test
    public void onlyAnOpenUnpassedVideoWithASourceOpensThePlayer() throws Exception {
        MainActivity main = openTab();
        RecyclerView list = main.findViewById(ViewIds.rv_video);
        VideoAdapter adapter = (VideoAdapter) list.getAdapter();
        // Arguments are id, state, passed flag, photo flag and source. Against the first video,
        // the second is locked, the third has an empty source and the fourth has passed set to 1,
        // so only the first should open the player.
        adapter.setVideos(Arrays.asList(Bt.video("1", "open", "0", "1", "m1"), Bt.video("2", "lock", "0", "1", "m2"),
                Bt.video("3", "open", "0", "1", ""), Bt.video("4", "open", "1", "1", "m4")));
        // Idling lets the adapter's change notification be handled before layout.
        Bt.idle();
        // Tall enough for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        // A 10000 px tall layout places every row. Child 0 is a row before the videos, so video n
        // sits at child n.
        list.layout(0, 0, list.getWidth(), 10000);
        // Unfinished videos in the list hide the review step.
        assertEquals(View.GONE, main.findViewById(ViewIds.rl_step_three).getVisibility());
        // On these rows tv_duration carries the lesson label (第1课 for video 1), and a passed
        // video's tv_title reads 已学完, finished.
        assertEquals("第1课", ((android.widget.TextView) list.getChildAt(1).findViewById(ViewIds.tv_duration)).getText().toString());
        assertEquals("已学完", ((android.widget.TextView) list.getChildAt(4).findViewById(ViewIds.tv_title)).getText().toString());
        View row = list.getChildAt(1);
        OnScreen.assertShown(row.findViewById(R.id.ll_container), row.findViewById(R.id.iv_cover),
                row.findViewById(R.id.iv_status), row.findViewById(R.id.tv_title), row.findViewById(R.id.tv_duration));
        OnScreen.assertAbsent(row, R.id.cl_video_root, R.id.iv_video_cover, R.id.tv_video_status, R.id.tv_video_title,
                R.id.btn_play);

        list.getChildAt(2).findViewById(ViewIds.ll_container).performClick();
        list.getChildAt(4).findViewById(ViewIds.ll_container).performClick();
        // Neither the locked row nor the passed row queues an intent, so one null check covers
        // both clicks.
        assertNull(shadowOf(main).getNextStartedActivity());
        list.getChildAt(3).findViewById(ViewIds.ll_container).performClick();
        // The open row with an empty source stops at a toast saying the video source must not be
        // empty.
        assertEquals("视频源不能为空", ShadowToast.getTextOfLatestToast());

        list.getChildAt(1).findViewById(ViewIds.ll_container).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The clicked Video goes to the player as a parcelable under info, and its id shows which
        // row was used.
        assertEquals("1", ((Video) play.getParcelableExtra("info")).id);

        // A video learnt to its end reloads the list.
        ShadowToast.reset();
        // RESULT_OK from the player makes the tab request the list again; that request fails here,
        // and its toast is the evidence.
        shadowOf(main).receiveResult(play, Activity.RESULT_OK, null);
        assertNotNull(Bt.awaitToast());
    }
}
