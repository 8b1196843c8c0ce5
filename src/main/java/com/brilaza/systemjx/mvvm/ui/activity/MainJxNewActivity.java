/*
 * Main screen holding four tab fragments in a ViewPager2 kept in step with a BottomNavigationView,
 * where the fourth tab opens only when viewModel.ensureLogin() returns true. onCreate connects
 * MainJxViewModel LiveData to a business notice, an update prompt and advice popups, stores
 * face-check settings in SpUtils, then fires the queries. onResume reloads the user and face
 * config each time the screen returns. The location flow runs checkLocationPermission, which may
 * show a GPS settings prompt and request permissions through permissionLauncher, then
 * onPermissionResult, then startLocating on the MyTinkerApp singleton. The three advice popups
 * share the single noticeDialog field.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import logging.LogUtils;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.entity.AdviceBean;
import com.brilaza.systemjx.model.entity.BusinessNotify;
import com.brilaza.systemjx.model.entity.FaceConfigBean;
import com.brilaza.systemjx.mvvm.ui.fragment.BookListFragment;
import com.brilaza.systemjx.mvvm.ui.fragment.MainFragment;
import com.brilaza.systemjx.mvvm.ui.fragment.PersonFragment;
import com.brilaza.systemjx.mvvm.ui.fragment.QuestionListFragment;
import com.brilaza.systemjx.mvvm.viewmodel.MainJxViewModel;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.Update;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.SecurityDetector;
import app.config.StatusBarUtil;

import app.dialog.PhotoPagerDialog;

import utils.ToastUtils;
import util.SpUtils;

public class MainJxNewActivity extends AppCompatActivity {
    /**
     * -1 means no page has been selected yet; onPageSelected uses this to skip forcing onResume on
     * the very first selection.
     */
    private int currentPage = -1;
    private List<Fragment> fragments;
    private ViewPager2 viewPager;
    private BottomNavigationView bottomNav;
    private MainJxViewModel viewModel;
    private AlertDialog noticeDialog;
    /**
     * Built lazily by showPermissionMessage and reused on later calls.
     */
    private android.app.AlertDialog permissionDialog;
    /**
     * Assigned only in checkLocationPermission and never cleared, so the body of that method runs
     * at most once per activity instance.
     */
    private android.app.AlertDialog gpsDialog;
    private long lastBackPressTime;
    /**
     * 权限申请
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            MainJxNewActivity.this::onPermissionResult
    );

    /**
     * Back must be pressed twice within 2000 ms to leave. lastBackPressTime starts at 0, so the
     * first press always shows the Snackbar. Example: a press at 10000 stores 10000; a press at
     * 11500 gives 1500 < 2000 and exits; a press at 12500 instead counts as a new first press.
     */
    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        LogUtils.debug("%d:%d", lastBackPressTime, time);
        if (time - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            lastBackPressTime = time;
            Snackbar.make(viewPager, "请再次按返回键退出", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_jx_new);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setStatusBarColor2(this,0,0);
        // Lays content out under the transparent status bar and asks for dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Scoped to this activity, so the same view model and its LiveData survive configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(MainJxViewModel.class);
        // initView must run first because setupPages uses viewPager and bottomNav.
        initView();
        setupPages();
        viewModel.getBusinessNotify().observe(this, this::showBusinessNotify);
        viewModel.getUpdate().observe(this, this::showUpdateDialog);
        // Settings are saved only when resp.success is true. "Disable".equals keeps a null flag
        // from throwing, and any value other than exactly "Disable", null included, leaves
        // skipChecks false. queryFaceConfig is called from onResume, so these values can be
        // written again on each return.
        viewModel.getFaceConfig().observe(this, resp -> {
            if (resp.success) {
                SpUtils.getInstance().putString("faceType", resp.data.faceType);
                SpUtils.getInstance().putString("vivoUrl", resp.data.vivoUrl);
                SpUtils.getInstance().putString("faceCheckUrl", resp.data.faceCheckUrl);
                SpUtils.getInstance().putBoolean("isVivo", resp.data.isVivo);
                SpUtils.getInstance().putNumber("baiduVivoValue", resp.data.baiduVivoValue);
                SpUtils.getInstance().putString("baiDuAppkey", resp.data.baiDuAppkey);
                SpUtils.getInstance().putNumber("baiduSimilarity", resp.data.baiduSimilarity);
                SecurityDetector.skipChecks = "Disable".equals(resp.data.signDeviceCheckFlag);
            }
        });
        // All observers are attached before the queries below are fired.
        viewModel.getAdvice().observe(this, this::handleAdvice);
        viewModel.getAdviceMain().observe(this, this::handleAdviceWithPreview);
        viewModel.queryAdvice();
        viewModel.queryAdviceMain();
        viewModel.checkUpdate();
        viewModel.queryBusinessNotify();
    }

    /**
     * Location is restarted only while latitude is unset: its string form matches the sentinel
     * text, or it is zero or negative. Stopping first resets any running request before the
     * listener is replaced.
     */
    private void startLocating() {
        //没有位置才定位
        if ("4.9E-324".equals("" + MyTinkerApp.getInstance().latitude) || MyTinkerApp.getInstance().latitude <= 0) {
            MyTinkerApp.getInstance().stopLocation();
            // Each location callback re-enters startLocating, so location keeps restarting until a
            // positive latitude is present.
            MyTinkerApp.getInstance().setOnLocationListener(this::retryLocating);
            MyTinkerApp.getInstance().startLocation();
        }
    }

    /**
     * After recreation the FragmentManager already holds restored fragments. Reusing the first one
     * whose class matches exactly keeps the list pointing at the live instances that onResume and
     * onActivityResult are forwarded to. If none matches, the new instance is returned.
     */
    private Fragment restoredOr(Fragment created) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass() == created.getClass()) {
                return f;
            }
        }
        return created;
    }

    private void setupPages() {
        // The order fixes the page indexes: 0 main, 1 book, 2 question, 3 person. The switch and
        // the nav listener below rely on these numbers. Arrays.asList gives a fixed-size list.
        fragments = Arrays.asList(restoredOr(new MainFragment()), restoredOr(new BookListFragment()), restoredOr(new QuestionListFragment()), restoredOr(new PersonFragment()));
        viewPager.setAdapter(new MainPagerAdapter2(this, fragments));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the bottom bar in step with swipes. For page 3 without a login, the pager
                // is sent back to page 2, which is not necessarily the page the user came from.
                switch (position) {
                    case 0:
                        bottomNav.setSelectedItemId(R.id.nav_main);
                        break;
                    case 1:
                        bottomNav.setSelectedItemId(R.id.nav_book);
                        break;
                    case 2:
                        bottomNav.setSelectedItemId(R.id.nav_question);
                        break;
                    case 3: {
                        if (viewModel.ensureLogin()) {
                            bottomNav.setSelectedItemId(R.id.nav_person);
                        } else {
                            viewPager.setCurrentItem(2, false);
                        }
                        break;
                    }
                }
                // Forces onResume on the newly visible fragment for every selection after the
                // first. The first one is skipped because currentPage is still -1.
                if (currentPage > -1) {
                    fragments.get(position).onResume();
                }
                currentPage = position;
            }
        });
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int i = item.getItemId();
                if (i == R.id.nav_main) {
                    viewPager.setCurrentItem(0, false);
                    return true;
                } else if (i == R.id.nav_book) {
                    viewPager.setCurrentItem(1, false);
                    return true;
                } else if (i == R.id.nav_question) {
                    viewPager.setCurrentItem(2, false);
                    return true;
                } else if (i == R.id.nav_person) {
                    if (viewModel.ensureLogin()) {
                        viewPager.setCurrentItem(3, false);
                    } else {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 显示业务通知
     */
    private void showBusinessNotify(Resp<List<BusinessNotify>> resp) {
        // Only the first notice is shown; a null response, null list or empty list shows nothing.
        if (resp != null && resp.data != null && resp.data.size() > 0) {
            BusinessNotify notify = resp.data.get(0);
            new MaterialAlertDialogBuilder(this)
                    .setTitle(notify.title)
                    .setMessage(notify.notifyContent)
                    .setPositiveButton("关闭", new DismissClickListener(this)).show();
        }
    }

    /**
     * 显示更新弹窗
     */
    private void showUpdateDialog(Update update) {
        // The prompt appears only when versionCode parses to more than 133. For example, "134"
        // shows the dialog, while "133" or "120" returns. Text that is not a number, null
        // included, throws NumberFormatException and is logged and ignored.
        try {
            if (Long.parseLong(update.versionCode) <= 133L) {
                return;
            }
        } catch (NumberFormatException e) {
            LogUtils.error(e);
            return;
        }
        // Not cancelable, so the dialog can be left only through the update button.
        new MaterialAlertDialogBuilder(this)
                .setTitle("温馨提示")
                .setMessage("发现新版本，请安装成功后使用")
                .setCancelable(false)
                .setPositiveButton("立即更新", new OpenUpdateListener(this, update)).create().show();
    }

    private void retryLocating() {
        startLocating();
    }

    /**
     * Only the first advice item is used. Content that starts with "http" after trimming opens the
     * web dialog when contentType is "3" and the link notice dialog otherwise. Any other content,
     * null included, goes to the text dialog.
     */
    private void handleAdvice(Resp<List<AdviceBean>> resp) {
        if (resp.success && resp.data != null && resp.data.size() > 0) {
            AdviceBean bean = resp.data.get(0);
            if (bean.content != null && bean.content.trim().startsWith("http")) {
                if ("3".equals(bean.contentType)) {
                    showWebDialog(bean);
                } else {
                    showNoticeDialog(bean);
                }
            } else {
                showContentDialog(bean);
            }
        }
    }

    /**
     * Same routing as handleAdvice, plus contentType "4", which shows the URL as a single image in
     * PhotoPagerDialog starting at index 0.
     */
    private void handleAdviceWithPreview(Resp<List<AdviceBean>> resp) {
        if (resp.success && resp.data != null && resp.data.size() > 0) {
            AdviceBean bean = resp.data.get(0);
            if (bean.content != null && bean.content.trim().startsWith("http")) {
                if ("3".equals(bean.contentType)) {
                    showWebDialog(bean);
                } else if ("4".equals(bean.contentType)) {
                    new PhotoPagerDialog(this, new String[]{bean.content}, 0).show();
                } else {
                    showNoticeDialog(bean);
                }
            } else {
                showContentDialog(bean);
            }
        }
    }

    /**
     * 权限申请回调
     */
    private void onPermissionResult(Map<String, Boolean> isGranted) {
        // Locating starts only if every requested permission came back granted. With an empty
        // result map the loop never runs, so the flag stays true.
        Boolean aBoolean = true;
        for (Boolean value : isGranted.values()) {
            if (!value) {
                aBoolean = false;
            }
        }
        if (aBoolean) {
            startLocating();
        } else {
            ToastUtils.show("请打开定位权限");
        }
        // The top banner is dismissed whatever the outcome.
        dismissPermissionMessage();
    }

    private void initView() {
        viewPager = findViewById(R.id.vp_main);
        bottomNav = findViewById(R.id.nav);
        // A limit of 4 keeps all four pages created, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the app-wide location request so it does not keep running after this screen is
        // destroyed.
        MyTinkerApp.getInstance().stopLocation();
    }

    /**
     * Dismisses noticeDialog, which holds whichever advice dialog was shown most recently.
     */
    private void dismissNoticeDialog(View v) {
        noticeDialog.dismiss();
    }

    /**
     * The guard skips showing a dialog when the activity is already finishing, since a LiveData
     * result can arrive late. Both rl_btn and btn_more open MyWebActivity with the advice title
     * and URL, and tapping anywhere else on the root view dismisses the dialog.
     */
    private void showNoticeDialog(final AdviceBean advice) {
        if (isFinishing()) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_jx_main_notice, null);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(advice.title);
        view.findViewById(R.id.rl_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainJxNewActivity.this, MyWebActivity.class);
                HashMap<String, Object> map = new HashMap<>();
                map.put("title", advice.title);
                map.put("data", advice.content);
                // HashMap is Serializable, so the map travels as a single "data" extra holding the
                // "title" and "data" keys.
                intent.putExtra("data", map);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainJxNewActivity.this, MyWebActivity.class);
                HashMap<String, Object> map = new HashMap<>();
                map.put("title", advice.title);
                map.put("data", advice.content);
                intent.putExtra("data", map);
                startActivity(intent);
            }
        });
        noticeDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).setView(view).create();
        view.setOnClickListener(this::dismissNoticeDialog);
        noticeDialog.show();
    }

    private void dismissContentDialog(View v) {
        noticeDialog.dismiss();
    }

    /**
     * Plain-text advice dialog; tapping the root view dismisses it.
     */
    private void showContentDialog(final AdviceBean advice) {
        if (isFinishing()) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_jx_main_notice2, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(advice.title);
        // Content is rendered as HTML only when it begins with "<". Unlike the "http" check, it is
        // not trimmed first, so leading spaces show the markup as plain text.
        if (advice.content != null && advice.content.startsWith("<")) {
            ((TextView) view.findViewById(R.id.tv_content)).setText(Html.fromHtml(advice.content));
        } else {
            ((TextView) view.findViewById(R.id.tv_content)).setText(advice.content);
        }
        noticeDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).setView(view).create();
        view.setOnClickListener(this::dismissContentDialog);
        noticeDialog.show();
    }

    private void dismissWebCloseDialog(View v) {
        noticeDialog.dismiss();
    }

    private void dismissWebDialog(View v) {
        noticeDialog.dismiss();
    }

    /**
     * Loads the advice URL into the WebView; both the close icon and the root view dismiss the
     * dialog.
     */
    private void showWebDialog(AdviceBean advice) {
        if (isFinishing()) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_jx_main_notice3, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(advice.title);
        ((WebView) view.findViewById(R.id.wv_content)).loadUrl(advice.content);
        noticeDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle).setView(view).create();
        view.findViewById(R.id.iv_close).setOnClickListener(this::dismissWebCloseDialog);
        view.setOnClickListener(this::dismissWebDialog);
        noticeDialog.show();
    }

    /**
     * Runs only while the location is missing or fine location permission is not granted, and only
     * if gpsDialog has not been built yet. The GPS prompt appears only when the GPS provider is
     * off. After that, the code either starts locating or shows the banner and a rationale dialog
     * whose button requests fine and coarse location.
     */
    public void checkLocationPermission() {
        //没有位置或没有定位权限时才显示
        if (("4.9E-324".equals("" + MyTinkerApp.getInstance().latitude) || MyTinkerApp.getInstance().latitude <= 0 || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && gpsDialog == null) {
            gpsDialog = new android.app.AlertDialog.Builder(this)
                    .setTitle("您未打开Gps定位功能")
                    .setMessage("请打开GPS定位，用于获取Gps定位")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Starts the system location settings screen in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .create();
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled)
                gpsDialog.show();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //开始定位
                startLocating();
            } else {
                // The banner stays up while the permission rationale and request are shown;
                // onPermissionResult dismisses it.
                showPermissionMessage();
                //弹出对话框,提示原因
                new android.app.AlertDialog.Builder(this)
                        .setTitle("请允许App使用定位权限")
                        .setMessage("用于查询当前定位信息用于保存签到地点")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //申请权限
                                permissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the user and face config are refreshed after
        // login or settings changes.
        viewModel.loadUser();
        viewModel.queryFaceConfig();
    }

    /**
     * Safe to call before the banner exists, because of the null check.
     */
    public void dismissPermissionMessage() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    /**
     * The banner is built once and then reused. Its window is placed at the top, full width with
     * wrapped height, after each show().
     */
    public void showPermissionMessage() {
        if (permissionDialog == null) {
            View view = View.inflate(this, R.layout.dialog_permissions_message, null);
            TextView tvMessage = view.findViewById(R.id.tv_message);
            tvMessage.setText("用于获取您的所在位置信息，查询附近驾校。");
            permissionDialog = new android.app.AlertDialog.Builder(this, R.style.MyDialogStyle).setView(view).setCancelable(true).create();
        }
        permissionDialog.show();
        Window dialogWindow = permissionDialog.getWindow();
        // Clearing this flag on the banner window changes how the dialog window interacts with the
        // soft keyboard.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogWindow.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Passes the result on to the fragment of the current page. Any exception from the lookup or
     * from that fragment's handler is swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            //no op
        }
    }

    /**
     * Hands out the prebuilt instances instead of creating new ones, so the page count is the size
     * of the list passed in.
     */
    static class MainPagerAdapter2 extends FragmentStateAdapter {
        public List<Fragment> fragments;

        public MainPagerAdapter2(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragments) {
            super(fragmentActivity);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
