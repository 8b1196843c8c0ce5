/*
 * Robolectric tests cover the course list screen. open() stores a login, starts VideoListActivity
 * and posts an OptionalCourseBean into its MainViewModel. The required list fills the first tab,
 * and the optional list, always course 9, fills the second. Adapter position 0 is the header row
 * holding the tabs, so course rows start at position 1. Tests tap rows and read the next started
 * activity, the latest toast or the latest alert dialog.
 */
package com.edu.twohour.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.OnScreen;
import com.brilaza.systemjx.R;
import com.edu.twohour.EduApp;
import com.edu.twohour.model.entity.OptionalCourseBean;
import com.edu.twohour.model.entity.VideoCourse;
import com.edu.twohour.model.entity.VideoInfo;
import com.edu.twohour.mvvm.viewmodel.MainViewModel;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import util.SpUtils;

/** The course list's order rule and how a course is opened. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

    /**
     * The posted bean is what fills the list, so rows exist only after this post has been
     * delivered.
     */
    private VideoListActivity open(VideoCourse... courses) {
        Edu.login();
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        OptionalCourseBean bean = new OptionalCourseBean();
        bean.requiredList = new ArrayList<>(Arrays.asList(courses));
        bean.optionalList = new ArrayList<>(Arrays.asList(Edu.course(9, 0, "https://cdn.example/9.mp4")));
        EduApp.post(new ViewModelProvider(activity).get(MainViewModel.class).getOptionalCourses(), EduApp.ok(bean));
        return activity;
    }

    /**
     * Scrolls first because a RecyclerView keeps view holders only for laid-out positions; an
     * off-screen row would give null and a NullPointerException.
     */
    private static View row(VideoListActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.h2);
        list.scrollToPosition(row);
        Edu.idle();
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /**
     * Idles after the click so any activity start, toast or dialog it posts has happened before
     * the caller checks.
     */
    private static void tapRow(VideoListActivity activity, int row) {
        row(activity, row).performClick();
        Edu.idle();
    }

    @Test
    public void whileOneCourseIsStudiedOnlyThatOneOpens() {
        // With the camera granted, tapping a course can go straight to VideoActivity instead of
        // the reason dialog seen in the second test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Rows 1 to 3 hold courses 1 to 3 with statuses 1, 2 and 0. Tapping row 3 starts nothing,
        // and only course 2, the one at status 2, opens.
        VideoListActivity activity = open(Edu.course(1, 1, "https://cdn.example/1.mp4"),
                Edu.course(2, 2, "https://cdn.example/2.mp4"), Edu.course(3, 0, "https://cdn.example/3.mp4"));
        // Every course shows below the header row, whose first tab holds the required courses.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.h2)).getAdapter().getItemCount());
        // The tabs live inside the header row at position 0, not in the activity layout.
        TabLayout tabs = row(activity, 0).findViewById(R.id.tl_course_list);
        OnScreen.assertShown(tabs, tabs.getTabAt(0).view, tabs.getTabAt(1).view, row(activity, 1));
        assertEquals("必修课程", tabs.getTabAt(0).getText().toString());
        assertEquals("选修课程", tabs.getTabAt(1).getText().toString());
        // A course row holds its cover, texts and button, and none of the old-user tile's views.
        View row = row(activity, 1);
        OnScreen.assertShown(row.findViewById(R.id.iv_video_cover), row.findViewById(R.id.tv_video_status),
                row.findViewById(R.id.tv_video_title), row.findViewById(R.id.btn_play));
        OnScreen.assertAbsent(row, R.id.ll_container, R.id.iv_cover, R.id.iv_status, R.id.tv_title, R.id.tv_duration);
        tapRow(activity, 3);
        assertNull(shadowOf(activity).getNextStartedActivity());
        tapRow(activity, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        // Course 2 is the only course whose row opens, and it is passed to VideoActivity as a
        // VideoInfo in the "info" extra.
        assertEquals(2, ((VideoInfo) next.getParcelableExtra("info")).id);
        // A new study starts from the beginning, with a new record.
        assertEquals(-1, SpUtils.getInstance().getLong("curPosition"));
        // The second tab lists the optional courses.
        tabs.getTabAt(1).select();
        Edu.idle();
        // After switching tabs the count is 2: the header plus course 9.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.h2)).getAdapter().getItemCount());
        TextView optional = row(activity, 1).findViewById(R.id.tv_video_status);
        OnScreen.assertShown(optional);
        // The expected text is the title Edu.course builds from id 9.
        assertEquals("课程9", optional.getText().toString());
    }

    @Test
    public void withoutTheCameraTheReasonIsAskedFirstAndAnEmptySourceIsRefused() {
        // Course 1 has one channel with an empty URL, and the empty-source toast appears even
        // without camera permission, so that check runs before the permission one. Course 2 has a
        // URL, so its tap reaches the camera reason dialog.
        VideoListActivity activity = open(Edu.course(1, 0, ""), Edu.course(2, 0, "https://cdn.example/2.mp4"));
        ShadowToast.reset();
        tapRow(activity, 1);
        assertEquals("视频源不能为空", ShadowToast.getTextOfLatestToast());
        tapRow(activity, 2);
        assertEquals("应监管部门要求，学习过程中需要人脸识别，请开放相机权限",
                shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aCameraGrantThatReturnsAfterRecreationStillOpensTheCourse() {
        Edu.login();
        // The controller is kept so the same screen can be recreated later.
        ActivityController<VideoListActivity> controller = Robolectric.buildActivity(VideoListActivity.class).setup();
        OptionalCourseBean bean = new OptionalCourseBean();
        bean.requiredList = new ArrayList<>(Arrays.asList(Edu.course(1, 0, "https://cdn.example/1.mp4")));
        EduApp.post(new ViewModelProvider(controller.get()).get(MainViewModel.class).getOptionalCourses(), EduApp.ok(bean));
        tapRow(controller.get(), 1);
        // Accepting the reason dialog leads to a permission request, whose code is read before
        // recreation so it can be replayed.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Edu.idle();
        int requestCode = shadowOf(controller.get()).getLastRequestedPermission().requestCode;
        // The screen is recreated (a rotation) while the prompt is open; the grant reaches the new one.
        VideoListActivity activity = controller.recreate().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The old request code is delivered to the recreated screen, and course 1 still opens, so
        // the pending course survives recreation.
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Edu.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((VideoInfo) next.getParcelableExtra("info")).id);
    }
}
