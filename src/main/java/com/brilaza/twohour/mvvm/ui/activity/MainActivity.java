/*
 * Runs the main screen: a ViewPager of tab fragments switched by a bottom navigation bar, with a
 * toolbar whose title, back control and menu items follow the selected tab. onCreate gets the view
 * model, asks for camera and storage permissions, binds the views, and then builds the pages from
 * the current user's '#'-separated module list. The shared pages list backs the pager adapter, tab
 * selection, item lookup and back handling. A back press goes to the current tab's Navigate
 * fragment first, and the app exits only on a second press within two seconds. A true
 * loading-state value from the view model reloads the exam tab, if the user has one.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import logging.LogUtils;

import com.brilaza.twohour.mvvm.model.entity.Page;
import com.brilaza.twohour.mvvm.ui.adapter.MainPagerAdapter;
import com.brilaza.twohour.mvvm.ui.common.BaseTabFragment;
import com.brilaza.twohour.mvvm.ui.common.HardwareReady;
import com.brilaza.twohour.mvvm.ui.common.Navigate;
import com.brilaza.twohour.mvvm.ui.fragment.ExamFragment;
import com.brilaza.twohour.mvvm.ui.fragment.OrderFragment;
import com.brilaza.twohour.mvvm.ui.fragment.PersonCenterNativeFragment;
import com.brilaza.twohour.mvvm.ui.fragment.ProfitFragment;
import com.brilaza.twohour.mvvm.ui.fragment.VideoCenterFragment;
import com.brilaza.twohour.mvvm.viewmodel.MainViewModel;
import com.edu.common.model.entity.OldUser;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import v2.DrawableIds;
import v2.ViewIds;
import v2.LayoutIds;
import v2.MenuIds;

import utils.ToastUtils;

public class MainActivity extends AppCompatActivity
        implements BaseTabFragment.ShowBack, BottomNavigationView.OnNavigationItemSelectedListener {
    private TextView titleView;
    private FrameLayout backLayout;
    private OldUser user;
    private List<Page> pages;
    private BottomNavigationView bottomNav;
    private ViewPager viewPager;
    private MainViewModel viewModel;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt. It is zero until
     * then, so the first press is always far outside the two-second window.
     */
    private long lastBackPressTime;
    /**
     * True only while tab 0 is selected. onPrepareOptionsMenu uses it to choose between the
     * settings item and the refresh item.
     */
    private boolean onRootTab;

    static {
        // Lets AppCompat load vector drawables from resources. It runs once, when the class is
        // loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMain);
        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        // The permission request is made on every creation in which the camera is not yet granted.
        requestCameraPermission();
        // initView must run before initPages, because createPages and selectTab use bottomNav,
        // titleView, backLayout and viewPager.
        initView();
        initPages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Settings shows only on the root tab and refresh only on the others. selectTab calls
        // invalidateOptionsMenu so that this runs again after each tab switch.
        menu.findItem(ViewIds.menuSetting).setVisible(onRootTab);
        menu.findItem(ViewIds.menuRefresh).setVisible(!onRootTab);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ViewIds.menuSetting) {// 跳转到设置界面
            Intent settingIntent = new Intent(this, SettingActivity.class);
            // SettingActivity reads this "token" extra and passes it on to its web pages.
            settingIntent.putExtra("token", user.token);
            startActivity(settingIntent);
            return true;
        } else if (itemId == ViewIds.menuRefresh) {// 重新加载页面
            reloadCurrentPage();
            return true;
        }
        // Any other item is not consumed, so the framework goes on handling it.
        return false;
    }

    @Override
    public void onBackPressed() {
        long current = System.currentTimeMillis();
        LogUtils.debug("%d:%d", lastBackPressTime, current);
        // Example: with no fragment history, a press at 10_000 ms records 10_000 and shows the
        // prompt. A press at 11_500 differs by 1_500, which is under 2_000, so the activity exits.
        // This check runs before the fragment's back check, so a second quick press exits even
        // when the fragment could still go back.
        if (current - lastBackPressTime < 2_000) {// 连续点击返回按钮，表示确认退出当前界面
            super.onBackPressed();
            return;
        }
        // In-fragment navigation takes priority over the exit prompt. lastBackPressTime is left
        // unchanged here, so going back inside a tab never opens the exit window.
        Navigate fragment = getPageFragment(viewPager.getCurrentItem());
        if (fragment.canGoBack()) {
            fragment.goBack();
            return;
        }
        lastBackPressTime = current;
        Snackbar.make(viewPager, "请再次按返回键退出", Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onBackVisibilityChanged(boolean visible) {
        // Called through BaseTabFragment.ShowBack, so a tab can show or hide the toolbar back
        // control as its own history changes.
        backLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        titleView = findViewById(ViewIds.toolbarTitle);
        backLayout = findViewById(ViewIds.toolbarBack);
        viewPager = findViewById(ViewIds.viewPager);
        bottomNav = findViewById(ViewIds.bottomNavigation);
        // Must run while the nav view exists but before it is used, so the changed item height
        // applies from the start.
        adjustNavItemHeight(bottomNav);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Keeps one page on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(1);
        // The toolbar back control only steps back inside the current tab and never leaves the
        // activity.
        backLayout.setOnClickListener(this::onBackClicked);

    }

    private void initPages() {
        loadUser();
        // Example: "MODULE_KEJIAN#MODULE_CESHI" gives a video page at position 0 and an exam page
        // at position 1. A key that is not recognised adds no page, so pages can be shorter than
        // moduleArr and the initial capacity is only a size hint.
        String[] moduleArr = user.modelList.split("#");
        pages = new ArrayList<>(moduleArr.length);
        createPages(moduleArr);
        LogUtils.info("initData:pageList->%s\tmodelList->%s", pages, user.modelList);
        // The adapter receives the same list that indexOfItem, selectTab and getPageFragment read,
        // so pager positions and page indexes match.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), pages));
        // Needs at least one recognised module, because selectTab reads pages.get(0).
        selectTab(0);
        // 收到刷新通知时重新加载考前测试页面
        viewModel.getLoadingState().observe(this, this::reloadExamFragment);
    }

    private void loadUser() {
        user = viewModel.getCurrentUser();
    }

    private void reloadExamFragment(Boolean refresh) {
        // Only a true value triggers a reload. The exam page is searched for each time, because
        // the user's module list may not contain one.
        if (refresh) {
            ExamFragment fragment = findExamFragment();
            if (fragment != null) {
                fragment.reload();
            }
        }
    }

    /**
     * Returns the first page whose fragment is an ExamFragment, or null when no page holds one.
     */
    private ExamFragment findExamFragment() {
        for (Page page : pages) {
            if (page.fragment instanceof ExamFragment) {
                return (ExamFragment) page.fragment;
            }
        }
        return null;
    }

    private void requestCameraPermission() {

        // The request includes both storage permissions, but only the camera grant decides whether
        // any request is made.
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        int haveCameraPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (haveCameraPermission != PackageManager.PERMISSION_GRANTED) {
            // Both branches send the same request with code 10. When the platform says a rationale
            // should be shown, a toast is shown first.
            boolean needRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            if (needRequest) {
                Toast.makeText(this, "请打开相机权限", Toast.LENGTH_SHORT).show();
                // 再次弹出权限请求被拒绝，发起重新请求
                ActivityCompat.requestPermissions(this, permissions, 10);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 10);
            }
        }
    }

    /**
     * Uses reflection to read the private menuView field declared on the nav's superclass, then
     * sets that menu view's itemHeight to 72 dp converted to pixels. These field names belong to
     * the Material library's internals. If a lookup fails, the error is caught and logged and the
     * default height stays.
     */
    private void adjustNavItemHeight(BottomNavigationView nav) {
        // 通过反射获取底部标签栏的menuView，然后修改item的高度
        try {
            @SuppressLint("PrivateApi")
            Field menuViewField = nav.getClass()
                    .getSuperclass()
                    .getDeclaredField("menuView");
            menuViewField.setAccessible(true);
            Object menuView = menuViewField.get(nav);
            // item的高度越大，总体高度也会随之增加
            Field itemHeight = menuView.getClass()
                    .getDeclaredField("itemHeight");
            itemHeight.setAccessible(true);
            itemHeight.setInt(menuView, ToastUtils.dpToPx(getApplication(), 72));
        } catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
            LogUtils.error(e);
        }
    }

    /**
     * Registers this activity as the nav listener before any page is built. Each Page receives the
     * nav menu along with its title and icon. Its itemId is later matched against the selected
     * menu item.
     */
    private void createPages(String[] moduleArr) {
        bottomNav.setOnNavigationItemSelectedListener(this);
        Menu menu = bottomNav.getMenu();
        // Pages are added in the order the keys appear in modelList. The first recognised module
        // therefore becomes tab 0, the root tab.
        for (String m : moduleArr) {
            switch (m) {
                case "MODULE_KEJIAN":// 视频课件
                    pages.add(new Page(restoredOr(VideoCenterFragment.newInstance(user.token, user.userId)),
                            "视频中心", DrawableIds.iconVideoCenter, menu));
                    break;

                case "MODULE_XINDE":// 心得交流
                    pages.add(new Page(restoredOr(ProfitFragment.newInstance(user.token)), "心得交流",
                            DrawableIds.iconProfit, menu));
                    break;

                case "MODULE_CESHI":// 考前测试
                    pages.add(new Page(restoredOr(ExamFragment.newInstance(user.token)), "考前测试",
                            DrawableIds.iconExam, menu));
                    break;

                case "MODULE_YUYUE":// 预约考试
                    pages.add(new Page(restoredOr(OrderFragment.newInstance(user.token)), "预约考试",
                            DrawableIds.iconOrder, menu));
                    break;

                case "MODULE_USERCENTER":// 个人中心
                    pages.add(new Page(restoredOr(PersonCenterNativeFragment.newInstance(user.token)), "个人中心",
                            DrawableIds.iconPersonCenter, menu));
                    break;
            }
        }
    }

    /**
     * After the activity is recreated, the fragment manager already holds restored fragments.
     * Returning the one of exactly the same class avoids a duplicate, and the newly created
     * instance is then dropped. Because the match uses getClass, a subclass never counts as the
     * same fragment.
     */
    private BaseTabFragment restoredOr(BaseTabFragment created) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass() == created.getClass()) {
                return (BaseTabFragment) f;
            }
        }
        return created;
    }

    /**
     * Linear search that maps a nav menu item id to a pager position. It returns -1 when no page
     * owns the id.
     */
    private int indexOfItem(int itemId) {
        for (int i = 0; i < pages.size(); ++i) {
            if (pages.get(i).itemId == itemId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        LogUtils.debug("onNavigationItemSelected:itemId->%d\tcurrent->%d", item.getItemId(), viewPager.getCurrentItem());
        int position = indexOfItem(item.getItemId());
        // Returning false tells the bottom navigation not to mark the item as selected.
        if (position == -1) {
            return false;
        }
        // 修改Toolbar的title和返回按钮的显示
        selectTab(position);
        // 需要在界面加载的时候进一步处理
        LogUtils.info("%s", pages.get(position).fragment);
        // A tab that implements HardwareReady is notified each time it is selected, before the
        // pager switches to it.
        if (pages.get(position).fragment instanceof HardwareReady) {
            ((HardwareReady) pages.get(position).fragment).onReady();
        }
        // 切换页面，不使用滑动动画
        viewPager.setCurrentItem(position, false);
        return true;
    }


    /**
     * Updates only the toolbar and the menu; callers move the pager themselves. At startup the
     * pager is already at position 0, so selectTab(0) alone matches it.
     */
    private void selectTab(int position) {
        LogUtils.debug("setTabSelected:position->%d", position);
        titleView.setText(pages.get(position).title);
        boolean canGoBack = getPageFragment(position).canGoBack();
        backLayout.setVisibility(canGoBack ? View.VISIBLE : View.GONE);
        onRootTab = position == 0;
        invalidateOptionsMenu();
    }

    private Navigate getPageFragment(int position) {
        return pages.get(position).fragment;
    }

    private void onBackClicked(View v) {
        goBackInFragment();
    }

    /**
     * Does nothing when the current tab has no history, so the toolbar back control never closes
     * the activity.
     */
    private void goBackInFragment() {
        Navigate nav = getPageFragment(viewPager.getCurrentItem());
        if (nav.canGoBack()) {
            nav.goBack();
        }
    }

    private void reloadCurrentPage() {
        Navigate nav = getPageFragment(viewPager.getCurrentItem());
        // 重新加载当前界面
        if (nav != null) {
            nav.reload();
        }
    }

}
