/*
 * Main screen that hosts four fragment pages in a ViewPager driven by a bottom navigation bar,
 * where each tab choice sets the page, the toolbar title and which options-menu items show. On
 * creation it attaches LiveData observers to MainViewModel, then starts loads of face settings,
 * face app settings and the head photo, saving successful results through SpUtils. A head photo
 * URL that differs from the saved one starts a FaceImageTask, which calls back into downloadBitmap
 * and bitmapToBase64. The progress-status response leads to a warning dialog, a countdown dialog
 * before the exam, or the score screen. A notice dialog appears when the isFirst flag in
 * APP_CONFIG is true or absent.
 */
package com.edu.twohour.mvvm.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import ads.AdSdkHolder;

import res.DrawableIds;
import res.LayoutIds;
import res.MenuRes;
import res.StyleIds;
import res.ViewIds;

import logging.LogUtils;

import com.edu.common.app.utils.SpanUtils;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.FaceConfigBean;
import com.edu.twohour.model.entity.HeadPhotoBean;
import com.edu.twohour.mvvm.ui.adapter.MainPagerAdapter;
import com.edu.twohour.mvvm.ui.fragment.ExamFragment;
import com.edu.twohour.mvvm.ui.fragment.PersonCenterNativeFragment;
import com.edu.twohour.mvvm.ui.fragment.TestFragment;
import com.edu.twohour.mvvm.ui.fragment.VideoCenterFragment;
import com.edu.twohour.mvvm.viewmodel.MainViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import util.SpUtils;
import utils.ToastUtils;

/**
 * 主页面
 *
 */
public class MainActivity extends AppCompatActivity implements NavigationBarView.OnItemSelectedListener {

    private TextView titleView;
    private MainViewModel viewModel;
    private ViewPager viewPager;
    private BottomNavigationView bottomNav;
    private List<Fragment> fragments;
    /**
     * Read by onPrepareOptionsMenu and changed only through setMenuFlags; both start false, so
     * both menu items are hidden until a tab is chosen.
     */
    private boolean showSettingsItem;
    private boolean showReloadItem;
    /**
     * Zero at first, so the first back press always gives a gap far above 2000 ms and shows the
     * snackbar instead of exiting.
     */
    private long lastBackPressTime;
    /**
     * Set from the isJx intent extra; when true, back exits at once and the toolbar gets a
     * navigation icon.
     */
    private boolean jxMode = false;
    private AlertDialog noticeDialog;
    private TextView nextButton;
    private AlertDialog countdownDialog;
    /**
     * Kept so onPause can remove the pending tick from nextButton's message queue.
     */
    private Runnable countdownTask;
    /**
     * onShow sets this to 5 before every countdown starts.
     */
    private int countdown = 10;

    @Override
    public void onBackPressed() {
        if (jxMode) {
            super.onBackPressed();
            return;
        }
        long now = System.currentTimeMillis();
        LogUtils.log("%d:%d", lastBackPressTime, now);
        // Presses at 1000 ms and 2500 ms are 1500 ms apart and exit; presses at 1000 ms and 3500
        // ms show the snackbar again and restart the window.
        if (now - lastBackPressTime < 2000) {
            super.onBackPressed();
            return;
        }
        lastBackPressTime = now;
        Snackbar.make(viewPager, "请再次按返回键退出", Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMain);

        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        // Read before initView, which uses it to decide on the navigation icon.
        jxMode = getIntent().getBooleanExtra("isJx", false);

        // initView must run first, because initData uses viewPager and bottomNav, which are only
        // assigned there.
        initView();

        initData();
        SharedPreferences sharedPreferences = getSharedPreferences("APP_CONFIG", MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
        if (isFirst) showNoticeDialog();

        AdSdkHolder.init(getApplicationContext());
        AdSdkHolder.ensureSdkReady(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        LogUtils.log("onNavigationItemSelected:itemId->%d\tcurrent->%d", item.getItemId(), viewPager.getCurrentItem());
        // The menu title is set first and then replaced for the four known IDs; an unknown ID
        // keeps it and returns false, so the bar does not mark that item as selected.
        titleView.setText(item.getTitle());

        int menuItemId = item.getItemId();

        if (menuItemId == ViewIds.navSafety) {
            titleView.setText("安全警示教育");
            setMenuFlags(false, true);
            // Page indexes 0 to 3 follow the fragment order built in initData, and false switches
            // pages without a scroll animation.
            viewPager.setCurrentItem(0, false);
            return true;
        }

        if (menuItemId == ViewIds.navExam) {
            titleView.setText("知识测试");
            setMenuFlags(false, false);
            viewPager.setCurrentItem(1, false);
            // The fragment's onResume is called directly on every switch to this tab, even when
            // the ViewPager already keeps that page alive.
            fragments.get(1).onResume();
            return true;
        }
        if (menuItemId == ViewIds.navPractice) {
            titleView.setText("题目练习");
            setMenuFlags(false, false);
            viewPager.setCurrentItem(2, false);
            fragments.get(2).onResume();
            return true;
        }
        if (menuItemId == ViewIds.navPersonCenter) {
            titleView.setText("个人中心");
            setMenuFlags(true, false);
            // The progress result arrives in handleExamInfo through the observer attached in
            // initData.
            viewModel.loadProgressStatus();
            viewPager.setCurrentItem(3, false);
            fragments.get(3).onResume();
            return true;
        }


        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any non-null "my" extra opens the personal center; setSelectedItemId also fires
        // onNavigationItemSelected, which updates the title and menu flags.
        if (intent != null && intent.getStringExtra("my") != null) {
            viewPager.setCurrentItem(3, false);
            bottomNav.setSelectedItemId(ViewIds.navPersonCenter);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();

        if (menuId == ViewIds.menuSetting) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        if (menuId == ViewIds.menuReload) {
            // Reload acts only when page 0 is a VideoCenterFragment, which restoredOr keeps true
            // after the activity is recreated.
            Fragment f = fragments.get(0);
            if (f instanceof VideoCenterFragment) {
                VideoCenterFragment videoFragment = (VideoCenterFragment) f;
                videoFragment.reload();
            }
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A non-null countdownDialog means showNextStepDialog has run, so nextButton is set as
        // well; the tick is removed so it stops while the dialog is hidden, and the next show
        // restarts it from 5.
        if (countdownDialog != null) {
            nextButton.removeCallbacks(countdownTask);
            countdownDialog.dismiss();
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after invalidateOptionsMenu in setMenuFlags, so the flags set for the current tab
        // take effect.
        menu.findItem(ViewIds.menuSetting).setVisible(showSettingsItem);
        menu.findItem(ViewIds.menuReload).setVisible(showReloadItem);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every return to the foreground, not only on creation.
        viewModel.loadAdviceShow();
    }

    @SuppressLint("NewApi")
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality steps through 60, 50, 40, 30 and 20, re-encoding only while the last
                // output is over 100 KB; for example 250 KB at 60, 150 KB at 50 and 90 KB at 40
                // stops with the 40 result, and a still-large image keeps its quality-20 output.
                for (int i = 60; i > 10; i -= 10) {
                    if (baos.size() == 0 || baos.size() / 1024f > 100) {
                        baos.reset();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
                    } else break;
                }
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP leaves out line breaks, so the stored string is a single line.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void initData() {
        // restoredOr reuses fragments the FragmentManager brought back after recreation, so the
        // list and the adapter refer to the same instances; this order fixes the page indexes 0 to
        // 3 used elsewhere.
        fragments = Arrays.asList(
                restoredOr(new VideoCenterFragment()),
                restoredOr(new ExamFragment()),
                restoredOr(new TestFragment()),
                restoredOr(new PersonCenterNativeFragment()));
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        bottomNav.setOnItemSelectedListener(this);
        // Observers are attached before the loads below start, so each result reaches its handler.
        viewModel.getProgressStatus().observe(this, this::handleExamInfo);
        viewModel.getHeadPhoto().observe(this, this::handleHeadPhoto);
        viewModel.getFaceConfig().observe(this, resp -> {
            // Values are written only on success; a failed response leaves earlier stored values
            // untouched.
            if (resp.success) {
                SpUtils.getInstance().putString("cheatFaceType", resp.data.cheatFaceType);
                SpUtils.getInstance().putString("faceType", resp.data.faceType);
                SpUtils.getInstance().putNumber("androidPassFaceScore", resp.data.androidPassFaceScore);
            }
        });
        viewModel.getFaceAppConfig().observe(this, resp -> {
            if (resp.success) {
                SpUtils.getInstance().putString("vivoUrl", resp.data.vivoUrl);
                SpUtils.getInstance().putString("faceCheckUrl", resp.data.faceCheckUrl);
                SpUtils.getInstance().putBoolean("isVivo", resp.data.isVivo);
                SpUtils.getInstance().putNumber("baiduVivoValue", resp.data.baiduVivoValue);
                SpUtils.getInstance().putString("baiDuAppkey", resp.data.baiDuAppkey);
                SpUtils.getInstance().putNumber("baiduSimilarity", resp.data.baiduSimilarity);
            }
        });
        viewModel.loadFaceAppConfig();
        viewModel.loadFaceConfig();
        viewModel.loadHeadPhoto();
    }

    private Fragment restoredOr(Fragment created) {
        // Matches on the exact class, so a subclass does not count; null entries are skipped and
        // the first match wins.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass() == created.getClass()) {
                return f;
            }
        }
        return created;
    }

    private void goToSafetyTab(DialogInterface dialog, int which) {
        // Selecting the item fires onNavigationItemSelected, which moves the pager to page 0 and
        // sets the title.
        bottomNav.setSelectedItemId(ViewIds.navSafety);
    }

    private void handleExamInfo(Resp<Item> resp) {
        if (resp.success) {
            Item data = resp.data;
            if (data != null) {
                // Only ids "0", "1" and "2" cause an action; any other id is ignored without a
                // message.
                switch (data.id) {
                    case "0":
                        new MaterialAlertDialogBuilder(this)
                                .setTitle("警示")
                                .setMessage("请前往“教学中心”完成理论教学后进行“测试”")
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton("去学习", this::goToSafetyTab)
                                .create()
                                .show();
                        break;
                    case "1":
                        showNextStepDialog();
                        break;
                    case "2":
                        startActivity(new Intent(this, ScoreActivity.class));
                        break;
                }
            } else {
                ToastUtils.show("无法获取考试信息");
            }
        } else {
            ToastUtils.show(resp.message);
        }
    }

    private void handleHeadPhoto(Resp<HeadPhotoBean> headPhotoBeanResp) {
        if (headPhotoBeanResp.success) {
            if (headPhotoBeanResp.data != null && headPhotoBeanResp.data.headUrl != null) {
                // Only URLs starting with "http", which includes https, are considered; anything
                // else is ignored.
                if (headPhotoBeanResp.data.headUrl.startsWith("http")) {
                    String beforeUrl = SpUtils.getInstance().getString("faceBase64Url", "");
                    // One fixed image URL opens ChangeIdPhotoActivity instead of downloading the
                    // photo.
                    if (headPhotoBeanResp.data.headUrl.contains("http://images.example/safetyEducation/image/20241230/19d06e0d5e24ceb7c6c4c91b9217a1ca_979.jpg")) {
                        startActivity(new Intent(MainActivity.this, ChangeIdPhotoActivity.class));
                        return;
                    }
                    // The saved URL is compared without its query part: saved "p/a.jpg?t=1"
                    // against new "p/a.jpg?t=2" matches "p/a.jpg", so the download is skipped.
                    if (!beforeUrl.isEmpty() && headPhotoBeanResp.data.headUrl.contains(beforeUrl.split("\\?")[0])) {
                        return;
                    }
                    // A new thread runs per changed URL so the network download stays off the main
                    // thread.
                    new Thread(new FaceImageTask(this, headPhotoBeanResp)).start();
                }
            }
        }
    }

    private void dismissNoticeDialog(View view) {
        noticeDialog.dismiss();
    }

    private void setMenuFlags(boolean settings, boolean reload) {
        showSettingsItem = settings;
        showReloadItem = reload;
        // Asks the framework to call onPrepareOptionsMenu again, which applies the new flags.
        invalidateOptionsMenu();
    }

    @SuppressLint("SetTextI18n")
    private void showNextStepDialog() {
        // The dialog and its button are built once and reused on later calls.
        if (countdownDialog == null) {
            View view = View.inflate(this, LayoutIds.dialogNextStep, null);
            nextButton = view.findViewById(ViewIds.btnNext);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, ExamActivity.class));
                }
            });
            // Not cancelable, so back cannot close it; it closes when onPause dismisses it, for
            // example after the button starts ExamActivity.
            countdownDialog = new AlertDialog.Builder(this, StyleIds.dialog)
                    .setCancelable(false)
                    .setView(view)
                    .create();

            countdownDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // onShow runs on every show, so each display restarts the full countdown with
                    // the button disabled.
                    countdown = 5;
                    nextButton.setText("下一步(" + countdown + ")");
                    nextButton.setEnabled(false);
                    // Assigned inside the call so onPause can cancel it. From 5 the ticks show 4,
                    // 3, 2 and 1 one second apart, and the fifth tick reaches 0 and enables the
                    // button, five seconds after showing.
                    nextButton.postDelayed(countdownTask = new Runnable() {
                        @Override
                        public void run() {
                            countdown--;
                            if (countdown > 0) {
                                nextButton.setText("下一步(" + countdown + ")");
                                nextButton.postDelayed(this, 1000);
                            } else {
                                nextButton.setText("下一步");
                                nextButton.setEnabled(true);
                            }
                        }
                    }, 1000);
                }
            });
        }
        countdownDialog.show();
    }

    private void showNoticeDialog() {
        if (noticeDialog == null) {
            View view = View.inflate(this, LayoutIds.dialogNotice, null);
            TextView textView = view.findViewById(ViewIds.tvNotice);
            textView.setText(new SpanUtils()
                    .append("1、“驾考”严格规范，切勿投机取巧。所谓")
                    .append("“免考”，“考试包过”")
                    .setForegroundColor(0xFF2158FF)
                    .append("等信息都是诈骗，切勿相信。 \n\n2、浙江省机动车驾驶人理论")
                    .append("考试题库全省统一，小车科目一理论考试题库1557道题，")
                    .setForegroundColor(0xFF2158FF)
                    .append("不存在各地市考题。 ")

                    .append("\n\n3、驾驶证申领程序规范，不可能免考获得，通过非正常途径取得驾照都是违法行为，驾照也要被吊销。\n")
                    .create());
            // Built once; a tap anywhere on the content view dismisses it through
            // dismissNoticeDialog.
            noticeDialog = new AlertDialog.Builder(this, StyleIds.dialog).setView(view).create();
            view.setOnClickListener(this::dismissNoticeDialog);
        }
        noticeDialog.show();
    }

    private void initView() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        if (jxMode) {
            toolbar.setNavigationIcon(DrawableIds.navigationIcon);
        }
        titleView = findViewById(ViewIds.toolbarTitle);
        viewPager = findViewById(ViewIds.viewPager);
        bottomNav = findViewById(ViewIds.bottomNavigation);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because titleView shows the tab title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Keeps up to two pages on each side of the current one alive, so switching between nearby
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
    }

    /*
     * 连接服务器下载图片并转换为bitmap
     * */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL bitmapUrl = new URL(url);
            URLConnection connection = bitmapUrl.openConnection();
            // getContentLength opens the connection itself and returns -1 when the size is
            // unknown; a URL that is not HTTP fails the cast, and that exception is caught below.
            int len = ((HttpURLConnection) connection).getContentLength();
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            // content length is -1 when the server does not send it
            BufferedInputStream bis = len > 0
                    ? new BufferedInputStream(inputStream, len)
                    : new BufferedInputStream(inputStream);
            // decodeStream yields null for data that is not an image, so the method returns null
            // both for that and for any exception.
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void switchToExamTab() {
        // setSelectedItemId fires onNavigationItemSelected as well, which sets the exam title,
        // hides both menu items and calls the exam fragment's onResume.
        viewPager.setCurrentItem(1, false);
        bottomNav.setSelectedItemId(ViewIds.navExam);
    }
}
