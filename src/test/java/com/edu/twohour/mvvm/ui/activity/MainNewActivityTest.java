/*
 * Drives the main screen opened on the /2h/main2 route with a stored user, and checks what its
 * buttons, toolbar, menu and back key do for an unfinished profile and for a complete one. Each
 * test gets a fresh activity and its MainViewModel from open. It posts a profile response into
 * that model and clicks views. Each check reads the class of the activity the click started, or
 * finds that the click started none.
 */
package com.edu.twohour.mvvm.ui.activity;

import static com.edu.twohour.EduApp.next;
import static com.edu.twohour.EduApp.ok;
import static com.edu.twohour.EduApp.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserInfo;
import com.edu.twohour.EduApp;
import com.edu.twohour.mvvm.viewmodel.MainViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import res.ViewIds;

/** The button home that the systemjx screens open as /2h/main2. */
@RunWith(RobolectricTestRunner.class)
public class MainNewActivityTest {
    /**
     * Both are replaced whenever open runs. viewModel always comes from the current main, so a
     * test that reopens the screen must post its response again to the new model.
     */
    private MainNewActivity main;
    private MainViewModel viewModel;

    @Before
    public void open() {
        // The default run uses the route flag true, which gives the toolbar a navigation icon.
        open(true);
    }

    /**
     * The user is stored before the activity starts. The flag only goes into the route; the first
     * test shows that true gives a toolbar navigation icon and false gives none.
     */
    private void open(boolean isJx) {
        EduApp.storeUser();
        main = EduApp.start(MainNewActivity.class, EduApp.route("/2h/main2", isJx));
        viewModel = new ViewModelProvider(main).get(MainViewModel.class);
    }

    /**
     * Returns the class name of the activity the click started, or null when it started none. A
     * null result means the click was refused, or only toasted, without opening a screen.
     */
    private String click(int id) {
        main.findViewById(id).performClick();
        android.content.Intent started = next(main);
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void incompleteProfileOnlyOffersCompletion() throws InterruptedException {
        // The profile request stops in the app; its error path is the screen's own.
        assertTrue(EduApp.awaitToast() != null);
        // A response carrying only a message and no data stands for an unfinished profile. The
        // same object is posted again after the screen is reopened.
        Resp<UserInfo> failed = new Resp<>();
        failed.message = "未完善";
        post(viewModel.getUserInfo(), failed);
        assertEquals("请先完善个人信息", ((TextView) main.findViewById(ViewIds.tv_name)).getText().toString());
        // With the unfinished profile, neither study button starts anything.
        assertNull(click(ViewIds.btn_learn));
        assertNull(click(ViewIds.btn_exam));
        assertNotNull(((Toolbar) main.findViewById(ViewIds.toolbar)).getNavigationIcon());
        // Reopening with false replaces main and viewModel, so the earlier post no longer applies
        // and is repeated.
        open(false);
        assertNull(((Toolbar) main.findViewById(ViewIds.toolbar)).getNavigationIcon());
        post(viewModel.getUserInfo(), failed);
        // The edit button is the one path left open: it starts ChangeUserInfoActivity.
        main.findViewById(ViewIds.btn_edit_user_info).performClick();
        assertEquals(ChangeUserInfoActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void completeProfileOpensTheStudyScreens() {
        // A filled profile, posted below as a successful response.
        UserInfo info = new UserInfo();
        info.userRealName = "张三";
        info.idNumber = "330402199001011234";
        info.linkPhone = "13800001111";
        info.city = "杭州";
        post(viewModel.getUserInfo(), ok(info));
        // The 11-digit phone keeps its first three and last four digits, and its middle four
        // become stars: 13800001111 shows as 138****1111.
        assertEquals("138****1111", ((TextView) main.findViewById(ViewIds.tv_phone)).getText().toString());
        assertEquals("报名地：杭州", ((TextView) main.findViewById(ViewIds.tv_city)).getText().toString());
        // Cleared so the toast read after the next click is the one that click raised.
        ShadowToast.reset();
        // Once the profile is complete, the edit button opens nothing and only toasts that the
        // profile is done.
        assertNull(click(ViewIds.btn_edit_user_info));
        assertEquals("已完善个人信息,请进行警示教育学习", ShadowToast.getTextOfLatestToast());
        assertEquals(VideoListActivity.class.getName(), click(ViewIds.btn_learn));
        assertEquals(ExamMainActivity.class.getName(), click(ViewIds.btn_exam));
        assertEquals(VideoRecordActivity.class.getName(), click(ViewIds.btn_video_record));
        assertEquals(ChangeUserCityActivity.class.getName(), click(ViewIds.btn_change_city));
        assertEquals(FeedbackActivity.class.getName(), click(ViewIds.btn_verify));
        ((View) main.findViewById(ViewIds.iv_avatar).getParent()).performClick();
        // Clicking the avatar's parent row passes the whole UserInfo under the "user" extra, so
        // the name can be read back from it.
        assertEquals("张三", ((UserInfo) next(main).getParcelableExtra("user")).userRealName);
    }

    @Test
    public void menuOpensSettingsAndBackLeavesAtOnce() {
        // The setting item is taken from the shadow's options menu and handed to the activity's
        // own handler, as a tap would be.
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(ViewIds.setting));
        assertEquals(SettingActivity.class.getName(), next(main).getComponent().getClassName());
        // One back press finishes the screen, with no confirmation dialog in between.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
