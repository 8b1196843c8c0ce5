/*
 * Lets the user browse exam sites near the current location, narrow them by area, keyword and sort
 * type, page through them, and optionally upload one report photo tied to businessApplyId.
 * onCreate looks up the views, attaches ChangeSchoolViewModel observers, requests area data and
 * then waits for a usable location; either path ends in loadExams, which sends a query whose
 * results come back through onSchoolsLoaded and are merged into schoolBeans. Paging works through
 * pageNumber and requestedPage: loadExams records the page it asked for and onSchoolsLoaded
 * advances to the next one. The photo path runs from the permission checks to the picker, then
 * onActivityResult, uploadPhoto, onImageUploaded (which sets imageUrl), and finally onSubmitReport
 * and handleUploadResponse, which closes the screen on success.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.entity.ImageBean;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.model.entity.SchoolBean;
import com.brilaza.systemjx.mvvm.ui.adapter.ChangeSchoolRequestMenuAdapter;
import com.brilaza.systemjx.mvvm.ui.adapter.ChangeSchoolRequestMenuItemAdapter;
import com.brilaza.systemjx.mvvm.ui.adapter.ChooseExamAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeSchoolViewModel;
import com.bumptech.glide.Glide;
import com.edu.common.app.utils.SizeUtils;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.LogUtils;
import engine.GlideImageEngine;
import picker.MediaPicker;
import picker.MediaTypes;
import app.config.StatusBarUtil;
import app.dialog.DotPhotoDialog;
import utils.ToastUtils;

/**
 * 选择考场
 */
public class ChooseExamActivity extends AppCompatActivity {

    // ===================== 视图组件声明 =====================
    private DrawerLayout drawerLayout;               // 筛选抽屉
    /**
     * Created on the first showFilterPopup call and reused afterwards, so its views and listeners
     * are built only once.
     */
    PopupWindow popupWindow;                      // 顶部筛选弹窗
    private ChangeSchoolRequestMenuAdapter menuAdapter;
    /**
     * menuItemAdapter renders menuItems in the drawer grid and popupAdapter renders nearbyItems in
     * the top popup; each selected index points into the list its adapter was built with, and -1
     * in popupAdapter means nothing is chosen.
     */
    private ChangeSchoolRequestMenuItemAdapter menuItemAdapter, popupAdapter;
    private RecyclerView
            menuRecyclerView, // 菜单列表
            menuListRecyclerView,    // 菜单子项列表
            listRecyclerView,        //  考试列表
            addressRecyclerView;     // 地址列表
    /**
     * Its current text is sent as the keyword on every query, and its parent view anchors the
     * filter popup.
     */
    private TextView searchView;                        // 搜索框
    /**
     * emptyView is shown only when schoolBeans is empty after a load; closeImageView is shown only
     * while imageUrl holds an uploaded image.
     */
    private View emptyView, closeImageView;              // 空布局、关闭按钮
    private SmartRefreshLayout refreshLayout;        // 下拉刷新布局
    private ImageView imageView;                     // 上传图片预览

    // ===================== 工具类 =====================
    private ChooseExamAdapter examAdapter;  // 考试列表适配器
    private ChangeSchoolViewModel viewModel;         // ViewModel（网络请求）
    /**
     * Built on first use by getLoadingDialog, then shown and hidden by the ViewModel's loading
     * flag.
     */
    private AlertDialog loadingDialog;   // 加载弹窗
    /**
     * Cached by showLocationPermissionTipDialog so repeated calls reuse one dialog.
     */
    private android.app.AlertDialog permissionDialog;   // 权限提示

    // ===================== 数据存储 =====================
    private String
            committedCode, committedCodeBackup, // 正式/备份编码
            examCode, examCodeBackup, // 正式/备份考场区域编码
            imageUrl, // 上传图片地址
            sortType = "1", sortTypeBackup, // 排序类型
            businessApplyId; // 业务申请ID（体检报告关联）

    // 考试列表数据源
    private ArrayList<SchoolBean> schoolBeans = new ArrayList<>();

    // 菜单数据源
    private ArrayList<String> menuTitles = new ArrayList<>();        // 菜单标题
    /**
     * These lists are only cleared and refilled in place, never reassigned; nearbyItems always
     * starts with the preset items, followed by the area data from the server.
     */
    private ArrayList<Item> menuItems = new ArrayList<>(),           // 当前显示的菜单项
            nearbyItems = new ArrayList<>(),      // 附近考场项（含预设）
            presetItems = new ArrayList<>(),      // 预设考场项
            allItems = new ArrayList<>();         // 全部项
    /**
     * Only the key "附近" is written, and it points at nearbyItems; the menu click listener looks up
     * sub-items by menu title, so a title without an entry leaves the sub-item grid empty.
     */
    private HashMap<String, ArrayList<Item>> itemsByCategory = new HashMap<>(); // 按分类存储菜单项

    // 权限申请启动器
    private ActivityResultLauncher<String[]>
            locationPermissionLauncher, // 定位权限
            storagePermissionLauncher, // 存储权限
            cameraPermissionLauncher; // 相机权限
    /**
     * Its handler only restarts the permission chain; the picker result itself is read in
     * onActivityResult.
     */
    private ActivityResultLauncher<Intent> pickImageLauncher; // Activity 结果启动器

    // 分页参数
    private int pageNumber = 1; // 分页页码
    /**
     * Kept apart from pageNumber so that onSchoolsLoaded can compute the next page from the page
     * that was actually asked for.
     */
    private int requestedPage = 1; // page sent with the latest query
    private List<String> pendingNames = new ArrayList<>();

    // ===================== 方法区域 =====================

    public ChooseExamActivity() {
        // 定位权限回调
        locationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onLocationPermissionResult
        );

        // 存储权限回调
        storagePermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onStoragePermissionResult
        );

        // Activity 结果回调
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPickImageResult
        );

        // 相机权限回调
        cameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                this::onCameraPermissionResult
        );
    }

    /**
     * The order matters: views are looked up first because the list setup and the observers use
     * them, and viewModel must exist before loadAreas is called. Exams are first loaded either
     * when a valid location is ready or when area data arrives in onNearbyItemsLoaded. If
     * permission is missing, both the explanation dialog and a confirmation dialog are shown, and
     * only the confirmation dialog starts the system request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_test);

        // 状态栏适配
        StatusBarUtil.setLightStatusBar(this);
        // A transparent status bar plus the layout-fullscreen flag lets the content draw beneath
        // the bar, and the light-status-bar flag keeps the bar's icons dark.
        StatusBarUtil.setStatusBarColor2(this, Color.TRANSPARENT, 0);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // 获取业务申请ID
        businessApplyId = getIntent().getStringExtra("businessApplyId");

        // 1. 初始化搜索框
        initSearchView();

        // 2. 初始化考试列表
        initExamList();

        // 3. 初始化排序菜单
        initSortMenu();

        // 4. 初始化筛选抽屉
        initDrawerLayout();

        // 5. 初始化体检报告模块
        initReportModule();

        // 6. 初始化ViewModel & 事件监听
        initViewModelAndObserver();

        // 7. 加载菜单数据 & 触发定位
        viewModel.loadAreas();
        // Only the GPS provider is checked, so the prompt still appears when network location
        // alone is enabled.
        if (isLocationServiceClose()) {
            showGpsTipDialog();
        }

        // 申请定位权限并触发数据加载
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // 定位权限已授予，确保定位就绪后加载数据
            ensureLocationThenLoad();
        } else {
            // 申请权限
            showLocationPermissionTipDialog();
            // The system permission request starts only after the user taps confirm; its outcome
            // goes to onLocationPermissionResult.
            new android.app.AlertDialog.Builder(this)
                    .setTitle("请允许App使用定位权限")
                    .setMessage("用于查询当前定位附近考场")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            locationPermissionLauncher.launch(new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            });
                        }
                    })
                    .show();
        }
    }

    /**
     * 显示筛选弹窗
     */
    private void onFilterClick(View v) {
        // 备份当前筛选条件
        committedCodeBackup = committedCode;
        // Copies the committed filters into scratch fields that can be edited freely;
        // onFilterConfirm copies them back. The popup's own confirm button ignores these backups
        // and writes examCode directly.
        examCodeBackup = examCode;
        sortTypeBackup = sortType;

        // 显示弹窗
        showFilterPopup();
    }

    /**
     * 取消筛选：关闭抽屉
     */
    private void onFilterCancel(View v) {
        // Closing without copying the backups back leaves the committed filters as they were.
        drawerLayout.closeDrawer(GravityCompat.END);
    }

    /**
     * 确认筛选：应用条件并重新加载数据
     */
    private void onFilterConfirm(View v) {
        // The backups become the committed values exactly as they are, even if null, except that a
        // null sortTypeBackup keeps the current sortType.
        committedCode = committedCodeBackup;
        examCode = examCodeBackup;
        sortType = sortTypeBackup != null ? sortTypeBackup : sortType;

        // 处理"附近"模块的筛选
        if (menuTitles.size() > 0) {
            // getSelectedPosition is used as an index into menuTitles to find which tab is open.
            String currentMenuTitle = menuTitles.get(menuAdapter.getSelectedPosition());
            switch (currentMenuTitle) {
                case "附近":
                    if (menuItems.size() > 0) {
                        int selectedPos = menuItemAdapter.getSelectedPosition();
                        // Under the nearby tab, the highlighted sub-item overrides the backed-up
                        // area; for example, highlighting the second item sets examCode to
                        // menuItems.get(1).code.
                        Item item = menuItems.get(selectedPos);
                        examCode = item.code;
                    }
                    break;
            }
        }

        // 关闭抽屉并刷新数据
        drawerLayout.closeDrawer(GravityCompat.END);
        // Resetting to page 1 makes onSchoolsLoaded replace the list instead of appending to it.
        pageNumber = 1;
        loadExams();
    }

    /**
     * 提交体检报告截图
     */
    private void onSubmitReport(View v) {
        // 校验图片是否选择
        if (imageUrl != null) {
            // The single uploaded URL becomes the only ImageBean sent with businessApplyId; the
            // outcome comes back through handleUploadResponse.
            ArrayList<ImageBean> imgUrlList = new ArrayList<>();
            ImageBean imageBean = new ImageBean();
            imageBean.resourceUrl = imageUrl;
            imgUrlList.add(imageBean);

            // 提交体检报告
            viewModel.uploadAttachments(businessApplyId, imgUrlList);
        } else {
            ToastUtils.show("请先选择照片");
        }
    }

    /**
     * 定位权限回调处理
     */
    private void onLocationPermissionResult(Map<String, Boolean> permissionResults) {
        // Every entry must be true; a map with no entries leaves allGranted true and is treated as
        // granted.
        boolean allGranted = true;
        for (Boolean granted : permissionResults.values()) {
            if (!granted) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            ensureLocationThenLoad();
        } else {
            ToastUtils.show("请打开定位权限");
        }
    }

    /**
     * 存储权限回调处理
     */
    private void onStoragePermissionResult(Map<String, Boolean> permissionResults) {
        // Uses the same all-or-nothing check: a single denied entry shows the toast and stops the
        // picker flow.
        boolean allGranted = true;
        for (Boolean granted : permissionResults.values()) {
            if (!granted) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            // 存储权限授予，打开选图器
            openImagePicker();
        } else {
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    }

    /**
     * Activity 结果回调处理
     */
    private void onPickImageResult(ActivityResult result) {
        // On RESULT_OK it re-enters requestCameraPermissions and does not read the returned
        // Intent.
        if (result.getResultCode() == RESULT_OK) {
            // 重新检查相机权限
            requestCameraPermissions();
        }
    }

    /**
     * 相机权限回调处理
     */
    private void onCameraPermissionResult(Map<String, Boolean> permissionResults) {
        // Uses the same all-or-nothing check on the camera result.
        boolean allGranted = true;
        for (Boolean granted : permissionResults.values()) {
            if (!granted) {
                allGranted = false;
                break;
            }
        }
        // Re-entering requestCameraPermissions now passes the camera check and moves on to the
        // storage check, or straight to the picker on newer Android versions.
        if (allGranted) {
            // 相机权限授予，检查存储权限
            requestCameraPermissions();
        } else {
            ToastUtils.show("请打开相机权限");
        }
    }

    /**
     * 考场列表数据加载完成回调
     */
    private void onSchoolsLoaded(List<SchoolBean> schoolBeansList) {
        // A first-page result replaces the list; later pages are appended. For example, page 1
        // clears and fills the list, and page 2 only adds rows.
        if (pageNumber == 1) {
            schoolBeans.clear();
        }

        // 去重添加
        for (SchoolBean bean : schoolBeansList) {
            // contains relies on SchoolBean equality, so rows already present from an earlier page
            // are skipped; each check scans the whole list.
            if (!schoolBeans.contains(bean)) {
                schoolBeans.add(bean);
            }
        }

        // 刷新列表
        examAdapter.notifyDataSetChanged();
        // The page becomes the one after the page requested, so the next load-more call asks for
        // the following page.
        pageNumber = requestedPage + 1;

        // 更新空布局显示状态
        emptyView.setVisibility(schoolBeans.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 上拉加载更多处理
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        // Requests the page that onSchoolsLoaded already advanced pageNumber to; the animation
        // stops after a fixed 1000 ms whether or not the data has arrived.
        loadExams();
        // 延迟结束加载动画
        refreshLayout.finishLoadMore(1000);
    }

    /**
     * 体检报告上传完成回调处理
     */
    private void handleUploadResponse(BaseResp resp) {
        // On success the caller receives RESULT_OK and the screen closes; a null response shows
        // nothing at all.
        if (resp != null && resp.success) {
            ToastUtils.show("体检报告已上传，请联系驾校报名预录入!");
            setResult(RESULT_OK);
            finish();
        } else {
            if (resp != null) {
                ToastUtils.show(resp.message);
            }
        }
    }

    /**
     * 附近区域数据加载完成回调处理
     */
    private void onNearbyItemsLoaded(Resp<List<Item>> resp) {
        if (resp != null && resp.success) {
            // 构建附近菜单项列表
            nearbyItems.clear();
            // Presets come first, so positions 0 to presetItems.size()-1 in nearbyItems are the
            // preset entries; popup and drawer positions index into this combined list.
            nearbyItems.addAll(presetItems);
            nearbyItems.addAll(resp.data);
            itemsByCategory.put("附近", nearbyItems);

            // 更新当前显示菜单
            String currentMenuTitle = menuTitles.get(menuAdapter.getSelectedPosition());
            // The visible sub-items are refreshed only when the nearby tab is the one open.
            if ("附近".equals(currentMenuTitle)) {
                menuItems.clear();
                menuItems.addAll(nearbyItems);
                menuItemAdapter.notifyDataSetChanged();
            }
            // 加载考试数据
            pageNumber = 1;
            // Area data arriving always triggers a first-page load, so this can overlap with the
            // load that ensureLocationThenLoad starts.
            loadExams();
        } else if (resp != null) {
            ToastUtils.show(resp.message);
        }
    }

    /**
     * true shows the shared loading dialog and false dismisses it.
     */
    private void setLoadingVisible(Boolean loading) {
        if (loading) {
            // 显示加载弹窗
            getLoadingDialog().show();
        } else {
            // 隐藏加载弹窗
            getLoadingDialog().dismiss();
        }
    }

    /**
     * 处理图片上传完成的结果
     *
     * @param resp 上传结果响应
     */
    private void onImageUploaded(Resp<String> resp) {
        // A value starting with "http" is used as it is; any other value is treated as a path and
        // appended to a fixed base address.
        if (resp.success) {
            // 如果返回的资源URL以http开头，直接使用
            if (resp.data.startsWith("http")) {
                imageUrl = resp.data;
            } else {
                // 否则拼接基础URL
                imageUrl = "https://files.example/"
                        + resp.data;
            }
            // 使用Glide加载图片
            Glide.with(this).load(imageUrl).into(imageView);
            // 显示关闭按钮
            closeImageView.setVisibility(View.VISIBLE);
        } else {
            // 显示上传失败的错误提示
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.tip)
                    .setMessage(resp.message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    /**
     * 加载状态
     */
    private AlertDialog getLoadingDialog() {
        // The dialog is built once, and its width is set to half the display width (a 1080 px
        // screen gives 540 px); the assignment inside the log call both sets the width and logs
        // it.
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(R.layout.loading)
                    .setBackground(new ColorDrawable(Color.TRANSPARENT))
                    .setCancelable(false)
                    .create();
            // 获取屏幕宽度
            Display display = getWindowManager().getDefaultDisplay();
            // 获取对话框当前的参数值
            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            LogUtils.log("width->%d", lp.width = (int) (display.getWidth() * 0.5));

            // The changed attributes have to be written back to the window for the new width to
            // take effect.
            loadingDialog.getWindow().setAttributes(lp);
        }
        return loadingDialog;
    }

    // ===================== 工具方法 =====================

    /**
     * 初始化搜索框
     */
    private void initSearchView() {
        searchView = findViewById(R.id.et_search);
        searchView.setHint("输入关键字搜索考场");
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Every text change resets to page 1 and sends a new query immediately, with no delay
            // to group keystrokes.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 搜索内容变化时重置页码并重新加载
                pageNumber = 1;
                loadExams();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * 初始化考试列表
     */
    private void initExamList() {
        // 空布局初始化
        emptyView = findViewById(R.id.v_empty);

        // 下拉刷新初始化
        refreshLayout = findViewById(R.id.smartRefreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 1 so the result replaces the list; the
                // animation ends after a fixed 1000 ms.
                pageNumber = 1;
                loadExams();
                // 延迟结束刷新动画
                refreshLayout.finishRefresh(1000);
            }
        });
        // 上拉加载更多监听
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        // 考试列表适配器初始化
        listRecyclerView = findViewById(R.id.rv_list);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built on schoolBeans itself, so onSchoolsLoaded edits that list and then
        // calls notifyDataSetChanged.
        examAdapter = new ChooseExamAdapter(this, schoolBeans);
        listRecyclerView.setAdapter(examAdapter);
        // 隐藏选中标记
        examAdapter.setCheckVisible(false);
    }

    /**
     * 初始化排序菜单
     */
    private void initSortMenu() {
        // 初始化"附近"菜单项
        menuTitles.add("附近");

        // 菜单列表初始化
        menuRecyclerView = findViewById(R.id.rv_menu);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        menuAdapter = new ChangeSchoolRequestMenuAdapter(this, menuTitles);
        menuRecyclerView.setAdapter(menuAdapter);

        // 菜单点击事件
        menuAdapter.setItemClickListener(new ChangeSchoolRequestMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tab title comes from the adapter's selected position, while the sub-items
                // are rebuilt for the clicked position. Under the nearby tab, the highlighted
                // sub-item's code is first saved into examCodeBackup so the highlight can be
                // restored later.
                String menuTitle = menuTitles.get(menuAdapter.getSelectedPosition());
                switch (menuTitle) {
                    case "附近":
                        // 备份当前选中子项的编码
                        if (menuItems.size() > 0) {
                            int selectedPos = menuItemAdapter.getSelectedPosition();
                            examCodeBackup = menuItems.get(selectedPos).code;
                        }
                        break;
                    default:
                        break;
                }
                // 重置菜单子项
                menuItems.clear();
                ArrayList<Item> subItems = itemsByCategory.get(menuTitles.get(position));
                if (subItems != null && subItems.size() > 0) {
                    menuItems.addAll(subItems);
                    // Selection defaults to the first sub-item, and the loop then moves it to the
                    // entry whose code equals examCodeBackup; for example, a match at index 3
                    // selects 3, and no match keeps 0.
                    menuItemAdapter.setSelectedPosition(0);

                    // 选中备份编码对应的位置
                    for (int i = 0; i < subItems.size(); i++) {
                        switch (menuTitles.get(position)) {
                            case "附近":
                                if (subItems.get(i).code.equals(examCodeBackup))
                                    menuItemAdapter.setSelectedPosition(i);
                                break;
                            default:
                                break;
                        }
                    }
                }
                menuItemAdapter.notifyDataSetChanged();
            }
        });

        // 菜单子项列表初始化
        menuListRecyclerView = findViewById(R.id.rv_menu_list);
        // Sub-items are laid out in a two-column grid.
        menuListRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        menuItemAdapter = new ChangeSchoolRequestMenuItemAdapter(this, menuItems);
        menuListRecyclerView.setAdapter(menuItemAdapter);

        // 默认选中最后一个菜单项
        menuAdapter.setSelectedPosition(menuTitles.size() - 1);
        menuItems.clear();
        menuItems.addAll(allItems);
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).code.equals(sortType)) {
                menuItemAdapter.setSelectedPosition(i);
                break;
            }
        }
        menuItemAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化筛选抽屉
     */
    private void initDrawerLayout() {
        drawerLayout = findViewById(R.id.drawerLayout);
        // 筛选按钮事件
        findViewById(R.id.tv_screen).setOnClickListener(this::onFilterClick);
        // 抽屉底部按钮事件
        findViewById(R.id.btn_cancel).setOnClickListener(this::onFilterCancel);
        // The drawer's confirm button commits the backups; its cancel button discards them.
        findViewById(R.id.btn_ok).setOnClickListener(this::onFilterConfirm);
    }

    /**
     * 初始化体检报告模块
     */
    private void initReportModule() {
        // 无业务申请ID时隐藏提交区域
        if (businessApplyId == null || businessApplyId.length() == 0) {
            // Without a businessApplyId (null or empty), the whole container of the submit button
            // is hidden, so no report can be sent.
            View llRequest = ((View) findViewById(R.id.btn_request).getParent());
            llRequest.setVisibility(View.GONE);
        }

        // 提交体检报告
        findViewById(R.id.btn_request).setOnClickListener(this::onSubmitReport);

        // 体检报告入口
        imageView = findViewById(R.id.iv_test_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no image yet, a tap starts the permission-and-picker chain; once an image
                // exists, a tap opens a preview of the uploaded image instead.
                if (imageUrl == null)
                    requestCameraPermissions();
                else {
                    new DotPhotoDialog(ChooseExamActivity.this, new String[]{imageUrl}, 0).show();
                }
            }
        });

        // 关闭按钮（清空图片）
        closeImageView = findViewById(R.id.iv_test_img_close);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing imageUrl makes onSubmitReport refuse again, and the next tap on the
                // image reopens the picker.
                imageUrl = null;
                closeImageView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.ic_add_pic);
            }
        });
    }

    /**
     * 初始化ViewModel & 网络数据监听
     */
    private void initViewModelAndObserver() {
        // 初始化ViewModel
        viewModel = new ViewModelProvider(this).get(ChangeSchoolViewModel.class);

        // 监听体检报告上传结果
        viewModel.getUploadResult().observe(this, this::handleUploadResponse);

        // 监听考试列表数据
        viewModel.schoolList.observe(this, this::onSchoolsLoaded);

        // 监听附近区域数据
        viewModel.getAreasResult().observe(this, this::onNearbyItemsLoaded);

        // 监听加载状态
        viewModel.getLoading().observe(this, this::setLoadingVisible);

        // 监听图片上传结果
        viewModel.getUploadState().observe(this, this::onImageUploaded);
    }

    /**
     * 检查GPS定位是否关闭
     */
    private boolean isLocationServiceClose() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Returns true when the GPS provider is disabled; other location providers are not
        // considered.
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 定位未开启时提示打开
     */
    private void showGpsTipDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("您未打开Gps定位功能")
                .setMessage("请打开GPS定位，用于获取Gps定位")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到定位设置页
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // FLAG_ACTIVITY_NEW_TASK launches the system location settings screen in
                        // its own task.
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(myIntent);
                    }
                })
                .show();
    }

    /**
     * 定位权限说明弹窗
     */
    public void showLocationPermissionTipDialog() {
        // The dialog is inflated once and reused, but its window placement is applied again on
        // every call.
        if (permissionDialog == null) {
            View permissionsDialog = View.inflate(this, R.layout.dialog_permissions_message, null);
            TextView textView = permissionsDialog.findViewById(R.id.tv_message);
            textView.setText("用于获取您的所在位置信息，查询附近考场。");
            permissionDialog = new android.app.AlertDialog.Builder(this, R.style.MyDialogStyle)
                    .setView(permissionsDialog)
                    .setCancelable(true)
                    .create();
        }
        permissionDialog.show();
        Window window = permissionDialog.getWindow();
        // The window is adjusted after show() so the settings apply to the attached window: pinned
        // to the top, full width, and only as tall as its content.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * 申请相机权限
     */
    public void requestCameraPermissions() {
        // 检查相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // 申请相机权限弹窗
            new android.app.AlertDialog.Builder(this)
                    .setTitle("请允许App使用相机权限")
                    .setMessage("用于获取拍照场景")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The result goes to onCameraPermissionResult, which calls back into
                            // this method when the permission is granted.
                            cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    })
                    .show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 (API level R) and higher, the storage check is skipped and the picker
            // opens as soon as the camera permission is granted.
            openImagePicker();
        } else {
            // 检查存储权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 申请存储权限弹窗
                new android.app.AlertDialog.Builder(this)
                        .setTitle("请允许App使用存储权限")
                        .setMessage("用于获取相册图片等场景")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both storage permissions are requested together;
                                // onStoragePermissionResult opens the picker only if both are
                                // granted.
                                storagePermissionLauncher.launch(new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                });
                            }
                        })
                        .show();
            } else {
                openImagePicker();
            }
        }
    }

    /**
     * 确保定位完成后加载数据
     */
    private void ensureLocationThenLoad() {
        // 已有有效定位时直接加载
        boolean locationReady = !("" + MyTinkerApp.getInstance().longitude).equals("4.9E-324")
                && !(MyTinkerApp.getInstance().longitude <= 0.0);
        // The longitude comes from the app singleton and counts as ready only when its text
        // differs from "4.9E-324" (the string form of Double.MIN_VALUE) and it is above zero.
        if (locationReady) {
            pageNumber = 1;
            loadExams();
        } else {
            // Otherwise any running location request is stopped, retryLocationLoad is registered
            // as the callback, and location is started again; each callback rechecks, so this
            // repeats until a usable longitude appears.
            MyTinkerApp.getInstance().stopLocation();
            // 注册定位完成回调
            MyTinkerApp.getInstance().setOnLocationListener(this::retryLocationLoad);
            // 触发定位
            MyTinkerApp.getInstance().startLocation();
        }
    }

    /**
     * 定位完成后重试加载数据
     */
    private void retryLocationLoad() {
        ensureLocationThenLoad();
    }

    /**
     * 打开系统选图器
     */
    private void openImagePicker() {
        // Allows one image, either picked or captured with the camera through the app's file
        // provider; the result comes back to onActivityResult with request code 153, which must
        // match the check there.
        MediaPicker.from(this)
                .choose(EnumSet.of(MediaTypes.IMAGE))
                .countable(true)
                .showSingleMediaType(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.brilaza.systemjx.fileProvider", "pic"))
                .maxSelectable(1)
                .gridExpectedSize(SizeUtils.dpToPx(120.0f))
                .restrictOrientation(-1)
                .theme(R.style.Matisse_Dracula)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideImageEngine())
                .originalEnable(true)
                .forResult(153);
    }

    /**
     * 显示顶部筛选弹窗
     */
    private void showFilterPopup() {
        // Built only on the first call; later calls just refresh the adapter and show the window
        // again.
        if (popupWindow == null) {
            // 初始化弹窗
            View view = LayoutInflater.from(this).inflate(R.layout.popup_choose_test, null);
            view.findViewById(R.id.v_tran).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // 初始化地址列表
            addressRecyclerView = view.findViewById(R.id.rv_list_address);
            addressRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            popupAdapter = new ChangeSchoolRequestMenuItemAdapter(this, nearbyItems);
            addressRecyclerView.setAdapter(popupAdapter);
            // -1 starts the popup with no area selected.
            popupAdapter.setSelectedPosition(-1);

            // 重置按钮
            view.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupAdapter.setSelectedPosition(-1);
                    popupAdapter.notifyDataSetChanged();
                }
            });

            // 确定按钮
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupAdapter.getSelectedPosition() != -1) {
                        // The selected index points into nearbyItems; confirming with nothing
                        // selected sets examCode to an empty string, which clears the area filter.
                        examCode = nearbyItems.get(popupAdapter.getSelectedPosition()).code;
                    } else {
                        // 未选中：清空考场区域编码
                        examCode = "";
                    }
                    pageNumber = 1;
                    loadExams();
                    popupWindow.dismiss();
                }
            });

            // 初始化弹窗
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A half-transparent backdrop is used, and the true flag makes the popup focusable, so
            // it takes touches until it is dismissed.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
        }

        // nearbyItems may have been refilled by onNearbyItemsLoaded since the last show, so the
        // adapter is refreshed on every call.
        popupAdapter.notifyDataSetChanged();
        popupWindow.showAsDropDown((View) searchView.getParent());
    }

    /**
     * 加载考试/学校列表数据
     */
    private void loadExams() {
        // Records the page being asked for so that onSchoolsLoaded can set pageNumber to the page
        // after it.
        requestedPage = pageNumber;
        // 预设考场按committedCode查询
        for (int i = 0; i < presetItems.size(); i++) {
            // If examCode matches a preset entry, the query sends committedCode with a null area
            // code; otherwise it sends a null first code and examCode. A null examCode never
            // matches, so it takes the second path.
            if (presetItems.get(i).code.equals(examCode)) {
                viewModel.queryNearSchools(committedCode, null, searchView.getText().toString(), "3", MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude, sortType, pageNumber);
                return;
            }
        }
        // 非预设考场使用examCode
        viewModel.queryNearSchools(null, examCode, searchView.getText().toString(), "3", MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude, sortType, pageNumber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // Only code 153 from openImagePicker is handled, and only the first selected path is
        // uploaded; the result comes back through onImageUploaded.
        if (requestCode == 153) {
            // 获取选中的照片路径
            File file = new File((String) MediaPicker.getSelectedPaths(data).get(0));
            // 触发照片上传
            viewModel.uploadPhoto(file);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates that ensureLocationThenLoad may have started.
        super.onDestroy();
        // 停止定位
        MyTinkerApp.getInstance().stopLocation();
    }
}
