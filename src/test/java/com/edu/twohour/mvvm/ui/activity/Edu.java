/*
 * Static helpers are shared by the learning-screen tests: a stored login handed to the router's
 * INewUser service, VideoCourse builders, main-looper idling and polling waits. The waits poll up
 * to 100 times, sleeping 50 ms and idling the main looper each round, so replies posted from
 * background threads get run. They return without failing on timeout and leave the failure to the
 * caller's next assertion.
 */
package com.edu.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.aleyn.router.LRouter;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.NewUser;
import com.edu.twohour.model.entity.VideoCourse;
import com.edu.twohour.model.entity.VideoInfo;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Shared steps of the learning tests: a stored login, a course, and waiting for replies. */
final class Edu {
    private Edu() {
    }

    /** Stores a student as an earlier login would. */
    static void login() {
        // Builds a Login with a token and a user (id, phone, bizId), and sets it on the INewUser
        // service that LRouter.getByJava returns.
        Login login = new Login();
        login.token = "token";
        login.user = new Login.User();
        login.user.id = "1";
        login.user.linkPhone = "13800000000";
        login.user.bizId = "9";
        LRouter.getByJava(INewUser.class).setUser(new NewUser(login));
    }

    /**
     * Each URL becomes one channel with courseWareId "cw" plus the id, and the title is "课程" plus
     * the id. No URLs gives an empty channel list, while a single "" gives one channel with an
     * empty URL.
     */
    static VideoCourse course(int id, int status, String... urls) {
        VideoCourse course = new VideoCourse();
        course.id = id;
        course.status = status;
        course.courseTitle = "课程" + id;
        course.duration = 1800;
        course.captureCount = 1;
        course.channelList = new ArrayList<>();
        for (String url : urls) {
            VideoCourse.Channel channel = new VideoCourse.Channel();
            channel.channelUrl = url;
            channel.courseWareId = "cw" + id;
            course.channelList.add(channel);
        }
        return course;
    }

    static VideoInfo info(String... urls) {
        // Wraps course 7 at status 0.
        return new VideoInfo(course(7, 0, urls));
    }

    static void idle() {
        // Runs only tasks already due; delayed work such as timed flips needs idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page that the pager shows at this position, once laid out. */
    static View page(Activity activity, int pagerId, int position) {
        // Idling first lets a pending page change and layout finish. Child 0 of a ViewPager2 is
        // its inner RecyclerView.
        idle();
        ViewPager2 pager = activity.findViewById(pagerId);
        assertEquals(position, pager.getCurrentItem());
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for a request's reply to come back to the main thread. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Worst case is 100 rounds of 50 ms, about 5 s of waiting.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static String awaitToast() throws InterruptedException {
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog awaitDialog() throws InterruptedException {
        // Requires a showing androidx AlertDialog, so other dialogs are passed over. After a
        // timeout the cast throws if the latest dialog is another type, and the method returns
        // null if there is none.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        // Null when the dialog has no standard message view.
        return text == null ? null : text.getText().toString();
    }
}
