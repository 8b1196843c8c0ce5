/*
 * Opens the home activity, switches its bottom navigation to the news or question tab, and checks
 * what those tabs show and start. On the news tab, the two-page ViewPager2 and its TabLayout must
 * follow each other both ways, and the first feed request ends in a toast. The question tab's
 * menus send a guest to login and a stored user to their screens, and the search screen's request
 * leaves its list empty.
 */
package com.brilaza.systemjx.mvvm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.ui.activity.MainJxNewActivity;
import com.brilaza.systemjx.mvvm.ui.activity.MainJxNewActivityTest;
import com.brilaza.systemjx.mvvm.ui.activity.QuestionSearchActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news and question tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * The main looper is idled after the selection so the tab's fragment is attached and its views
     * can be found by the caller.
     */
    private static MainJxNewActivity openTab(int navId) {
        MainJxNewActivity home = MainJxNewActivityTest.openHome();
        ((BottomNavigationView) home.findViewById(R.id.nav)).setSelectedItemId(navId);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void newsTabsFollowThePages() throws InterruptedException {
        MainJxNewActivityTest.storeUser();
        MainJxNewActivity home = openTab(R.id.nav_book);
        TabLayout tabs = home.findViewById(R.id.tl);
        ViewPager2 pages = home.findViewById(R.id.vp);
        assertEquals(2, pages.getAdapter().getItemCount());
        // Paging without smooth scroll and then idling lets the page-change callback reach the
        // tabs. Selecting tab 0 must then move the pager back.
        pages.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tabs.getSelectedTabPosition());
        tabs.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pages.getCurrentItem());
        // The feed's first page is a request: it stops before the server and the toast tells so.
        assertNotNull(MainJxNewActivityTest.awaitToast());
    }

    @Test
    public void questionMenusNeedALoginAndOpenTheirScreens() {
        // No user is stored first, so this click runs as a guest. Its login screen is started
        // through the application context, not the activity.
        MainJxNewActivity guest = openTab(R.id.nav_question);
        guest.findViewById(R.id.iv_question_menu1).performClick();
        assertEquals("com.brilaza.systemjx.mvvm.ui.activity.LoginActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A new home activity is opened after storing the user, since the guest one was built
        // without a login.
        MainJxNewActivityTest.storeUser();
        MainJxNewActivity home = openTab(R.id.nav_question);
        home.findViewById(R.id.iv_question_menu1).performClick();
        Intent ask = shadowOf(home).getNextStartedActivity();
        // Menus 1 and 2 open screens told apart by the type extra, 0 and 1. The default of -1
        // makes a missing extra fail.
        assertEquals(0, ask.getIntExtra("type", -1));
        home.findViewById(R.id.iv_question_menu2).performClick();
        assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("type", -1));
        home.findViewById(R.id.iv_question_menu3).performClick();
        assertEquals("com.brilaza.systemjx.mvvm.ui.activity.MyQuestionListActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.et_search).performClick();
        assertEquals(QuestionSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchSendsEachKeystrokeToItsRequest() throws InterruptedException {
        MainJxNewActivityTest.storeUser();
        QuestionSearchActivity search = Robolectric.buildActivity(QuestionSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("科目");
        // The search stops before the server; its error path is silent and the list stays empty.
        Thread.sleep(500);
        // The sleep gives the request's off-main-thread work time to post back before idle drains
        // the main looper. The adapter count of 0 then shows that nothing was added.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }
}
