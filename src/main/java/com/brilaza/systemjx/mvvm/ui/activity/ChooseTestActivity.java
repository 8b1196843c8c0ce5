/*
 * Lists examination points near the device's location or in a chosen district, lets the user
 * filter them, and uploads one photographed report for the application id passed in the launching
 * intent. Data flows from ChangeSchoolViewModel through LiveData observers: the area result
 * rebuilds the nearby filter items and triggers a list query, and each query result fills the
 * paged list. Paging state (page, requestedPage) and the filter codes (selectedCode, areaCode,
 * filterType) are shared by the search box, refresh gestures, popup and drawer, and every trigger
 * except load-more resets page to 1 before calling requestTestList. The photo path runs a chain of
 * permission checks, then the picker, then a ViewModel upload whose returned URL is later sent as
 * an attachment.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.brilaza.systemjx.mvvm.ui.adapter.ChooseTestAdapter;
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
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import engine.GlideImageEngine;
import logging.LogUtils;
import app.dialog.DotPhotoDialog;
import picker.MediaPicker;
import picker.MediaTypes;
import app.config.StatusBarUtil;
import utils.ToastUtils;

public class ChooseTestActivity extends AppCompatActivity {
    private ChooseTestAdapter schoolAdapter;
    private TextView searchView;
    private RecyclerView schoolList;
    private View emptyView;
    private SmartRefreshLayout refreshLayout;
    private ChangeSchoolViewModel viewModel;

    private DrawerLayout drawerLayout;
    private RecyclerView menuList;
    private ChangeSchoolRequestMenuAdapter menuAdapter;
    private RecyclerView menuItemList;
    private ChangeSchoolRequestMenuItemAdapter menuItemAdapter;
    private RecyclerView popupAddressList;
    private ChangeSchoolRequestMenuItemAdapter popupAdapter;

    // 选择的地区代码
    private String areaCode;
    // 选择的条目代码
    private String selectedCode;
    // 已选择的地区代码
    private String pendingAreaCode;
    // 已选择的条目代码
    private String pendingSelectedCode;

    /**
     * The list object itself is handed to ChooseTestAdapter in onCreate, so it is mutated in place
     * with clear and add and then notifyDataSetChanged, never reassigned.
     */
    private ArrayList<SchoolBean> schools = new ArrayList<>();      //item数据源

    /**
     * Launchers are registered in field initializers because AndroidX requires
     * registerForActivityResult to be called before the activity reaches STARTED; this one feeds
     * onLocationPermissionResult.
     */
    private ActivityResultLauncher<String[]> locationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onLocationPermissionResult
    );

    private final ArrayList<String> menuTitles = new ArrayList<>();

    private final ArrayList<Item> menuItems = new ArrayList<>();

    /**
     * Maps a menu title to its items; the 附近 entry is the nearbyItems list object itself, so
     * rebuilding nearbyItems in place also changes what this map returns.
     */
    private final HashMap<String, ArrayList<Item>> itemsByMenu = new HashMap<>();

    /**
     * Rebuilt by onNearbyLoaded as fixedItems followed by the server list; the popup adapter
     * renders this same list, so popupAdapter positions index into it directly.
     */
    private final ArrayList<Item> nearbyItems = new ArrayList<>();
    /**
     * requestTestList checks selectedCode against the codes in this list to choose between
     * querying by areaCode and querying by selectedCode.
     */
    private final ArrayList<Item> fixedItems = new ArrayList<>();

    /**
     * Copied into menuItems in onCreate, where the entry whose code equals filterType becomes the
     * initial selection.
     */
    private final ArrayList<Item> allItems = new ArrayList<>();

    /**
     * Sent as a query parameter on every list request and used to preselect a menu item; starts as
     * "1".
     */
    private String filterType = "1";

    private ImageView photoView;
    private View imageContainer;
    /**
     * Null means no photo yet: a photo tap then starts the permission chain, and uploadPhoto
     * refuses to send. Set by onTestImageLoaded and cleared by the close control.
     */
    private String imageUrl;
    /**
     * Read from the launching intent; when null or empty the submit button's container is hidden.
     */
    private String businessApplyId;

    /**
     * Wraps the single uploaded image URL into a one-element attachment list for businessApplyId;
     * the outcome arrives through getUploadResult in onUploadResult.
     */
    private void uploadPhoto(View view) {
        if (imageUrl != null) {
            ArrayList<ImageBean> images = new ArrayList<>();
            ImageBean image = new ImageBean();
            image.resourceUrl = imageUrl;
            images.add(image);
            viewModel.uploadAttachments(businessApplyId, images);
            return;
        }
        ToastUtils.show("请先选择照片");
    }

    /**
     * A null response is ignored; on success the caller receives RESULT_OK and this screen closes,
     * otherwise the server message is toasted.
     */
    private void onUploadResult(BaseResp response) {
        if (response != null) {
            if (response.success) {
                ToastUtils.show("体检报告已上传，请联系驾校报名预录入!");
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtils.show(response.message);
            }
        }
    }

    /**
     * Page 1 replaces the list, and later pages append entries not already present by equals().
     * page becomes the one after the page requested, so the next request fetches the next page.
     */
    private void onSchoolsLoaded(List<SchoolBean> response) {
        // page still equals the requested page unless a new search reset it, so a first-page
        // response replaces the old entries instead of merging.
        if (page == 1) {
            schools.clear();
        }

        for (SchoolBean school : response) {
            if (!schools.contains(school)) {
                schools.add(school);
            }
        }

        schoolAdapter.notifyDataSetChanged();
        // Example: a load-more sends page 2, requestedPage becomes 2, and when the result arrives
        // page becomes 3, ready for the next load-more.
        page = requestedPage + 1;

        // The empty view is shown only when nothing remains after merging.
        emptyView.setVisibility(this.schools.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Next page to request; reset to 1 by every new search or filter and advanced only in
     * onSchoolsLoaded.
     */
    private int page = 1; //页码
    /**
     * Kept so the response handler advances from the page actually sent rather than from page,
     * which another trigger may have reset meanwhile.
     */
    private int requestedPage = 1; // page sent with the latest request
    private AlertDialog loadingDialog;
    /**
     * Built on the first showPopupMenu call and reused afterwards.
     */
    PopupWindow popupWindow;


    /**
     * Result of the storage permission request; a full grant goes straight to the picker.
     */
    private ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onCameraPermissionResult
    );

    /**
     * Returns from the all-files-access settings screen; onSettingsResult may re-run the camera
     * permission chain.
     */
    private ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSettingsResult
    );

    /**
     * Result of the camera-only request; a grant re-enters checkCameraPermission so the storage
     * checks still run.
     */
    private ActivityResultLauncher<String[]> cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onCameraOnlyPermissionResult
    );

    private void onNearbyLoaded(Resp result) {
        if (result != null) {
            if (result.success) {
                nearbyItems.clear();
                nearbyItems.addAll(fixedItems);
                // result.data is cast without a check and assumed to hold Item objects.
                nearbyItems.addAll((Collection<Item>) result.data);
                itemsByMenu.put("附近", nearbyItems);
                // Uses the menu currently selected, so the visible item grid is refreshed only
                // while 附近 is showing.
                if ("附近".equals(menuTitles.get(menuAdapter.getSelectedPosition()))) {
                    menuItems.clear();
                    menuItems.addAll(nearbyItems);
                    menuItemAdapter.notifyDataSetChanged();
                }
                // A successful area load restarts the list from page 1.
                page = 1;
                requestTestList();
            } else {
                ToastUtils.show(result.message);
            }
        }
    }

    /**
     * 显示或关闭加载对话框
     */
    private void toggleLoading(Boolean showLoading) {
        // The same lazily built dialog from getLoadingDialog is shown and dismissed.
        if (showLoading) {
            // 开启对话框
            getLoadingDialog().show();
        } else {
            // 关闭对话框
            getLoadingDialog().dismiss();
        }
    }

    private void requestTestList() {
        // Records which page this request asks for so onSchoolsLoaded can compute the next page.
        requestedPage = page;
        // 匹配附近
        boolean find = false;
        // If selectedCode matches a code in fixedItems, the query goes by areaCode with a null
        // second argument; otherwise selectedCode is passed as the second argument with a null
        // area code. Search text, "6", the app's current coordinates, filterType and page go along
        // either way.
        for(int i=0;i<fixedItems.size();++i){
            if (fixedItems.get(i).code.equals(selectedCode)){
                find = true;
                viewModel.queryNearSchools(areaCode, null, searchView.getText().toString(), "6",
                        MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude, filterType, page);
                break;
            }
        }
        if(!find) {
            // 未匹配附近，使用行政区域
            viewModel.queryNearSchools(null, selectedCode, searchView.getText().toString(), "6",
                    MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude, filterType, page);
        }

    }

    /**
     * 获取加载对话框
     */
    private AlertDialog getLoadingDialog() {
        // Created once; its window width is half the display width, so a 1080-pixel-wide display
        // gives 540.
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(R.layout.loading)
                    .setBackground(new ColorDrawable(0x00000000))
                    .setCancelable(false)
                    .create();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = loadingDialog.getWindow().getAttributes();
            layoutParams.width = (int) (defaultDisplay.getWidth() * 0.5);
            LogUtils.debug("width->%d", layoutParams.width);
            loadingDialog.getWindow().setAttributes(layoutParams);
        }
        return loadingDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates that checkLocationAndLoad may have started along with its
        // retry listener.
        MyTinkerApp.getInstance().stopLocation();
    }

    /**
     * Shows a grid of the nearby items below the search box; confirming a choice narrows the query
     * to that item's code, and confirming with none chosen sets the code to empty. The content and
     * listeners are built only once.
     */
    private void showPopupMenu() {
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
            View v_tran = view.findViewById(R.id.v_tran);
            v_tran.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popupAddressList = view.findViewById(R.id.rv_list_address);
            popupAddressList.setLayoutManager(new GridLayoutManager(this, 3));
            // The adapter shares nearbyItems, so later rebuilds by onNearbyLoaded appear after the
            // notify done before each show.
            popupAdapter = new ChangeSchoolRequestMenuItemAdapter(this, nearbyItems);
            popupAddressList.setAdapter(popupAdapter);

            // -1 means no selection, which the OK button maps to the empty code.
            popupAdapter.setSelectedPosition(-1);

            // 重置按钮
            View resetButton = view.findViewById(R.id.btn_reset);
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupAdapter.setSelectedPosition(-1);
                    popupAdapter.notifyDataSetChanged();
                }
            });

            // 确定按钮
            View okButton = view.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupAdapter.getSelectedPosition() != -1) {
                        // 使用地区附近搜索
                        selectedCode = nearbyItems.get(popupAdapter.getSelectedPosition()).code;
                    } else {
                        // 使用行政区域
                        selectedCode = "";
                    }
                    // Any confirmed choice restarts paging from page 1 before querying.
                    page = 1;
                    requestTestList();
                    popupWindow.dismiss();
                }
            });
            // The final true argument makes the popup focusable.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000)); //设置半透明背景颜色
        }

        // Rows are refreshed on every show because nearbyItems may have been rebuilt since the
        // last one.
        popupAdapter.notifyDataSetChanged();

        // 在搜索框的父布局下方显示
        View centerTabItem = (View) searchView.getParent();
        popupWindow.showAsDropDown(centerTabItem);
    }


    /**
     * Grants are ANDed across all requested permissions, so denying either fine or coarse location
     * shows the toast; an empty result map counts as granted.
     */
    private void onLocationPermissionResult(Map<String, Boolean> result) {
        Boolean granted = true;
        for (Boolean value : result.values()) {
            granted &= value;
        }
        if (granted) {
            checkLocationAndLoad();
        } else {
            ToastUtils.show("请打开定位权限");
        }
    }


    /**
     * Reached from the storage request, which is made only after camera permission was already
     * granted, so a grant opens the picker directly.
     */
    private void onCameraPermissionResult(Map<String, Boolean> result) {
        Boolean granted = true;
        for (Boolean value : result.values()) {
            granted &= value;
        }
        if (granted) {
            // 全部同意后的处理
            openCameraPicker();
        } else {
            //权限请求失败的处理
            ToastUtils.show("请打开相机、以及文件读写权限");
        }
    }

    /**
     * Only RESULT_OK restarts the chain; any other result code leaves the user here with no
     * further prompt.
     */
    private void onSettingsResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            checkCameraPermission();
        }
    }

    private void onCameraOnlyPermissionResult(Map<String, Boolean> result) {
        Boolean granted = true;
        for (Boolean value : result.values()) {
            granted &= value;
        }
        if (granted) {
            // 全部同意后的处理
            checkCameraPermission();
        } else {
            //权限请求失败的处理
            ToastUtils.show("请打开相机权限");
        }
    }

    /**
     * Load-more does not reset page, so it fetches the page after the last loaded one; the footer
     * is closed after 1000 ms regardless of the response.
     */
    private void onRefreshLoad(@NonNull RefreshLayout refreshLayout) {
        requestTestList();
        refreshLayout.finishLoadMore(1000);
    }

    private android.app.AlertDialog permissionDialog;

    /**
     * The dialog is built once and reused; its window layout is reapplied after each show, placing
     * it at the top at full width.
     */
    public void showLocationRationale() {
        if (permissionDialog == null) {
            View view = View.inflate(this, R.layout.dialog_permissions_message, null);
            TextView textView = view.findViewById(R.id.tv_message);
            textView.setText("用于获取您的所在位置信息，查询附近体检点。");
            permissionDialog = new android.app.AlertDialog.Builder(this, R.style.MyDialogStyle)
                    .setView(view)
                    .setCancelable(true)
                    .create();
        }

        permissionDialog.show();

        Window window = permissionDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    /**
     * Checks run in order: camera, then all-files access on Android 11 (R) and later, then read
     * and write storage before R, and the picker opens only when all pass. Each prompt's result
     * handler calls back into this method or opens the picker, so the chain resumes after every
     * grant.
     */
    public void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new android.app.AlertDialog.Builder(this).setTitle("请允许App使用相机权限").setMessage("用于获取拍照场景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cameraPermissionLauncher.launch(new String[]{
                            Manifest.permission.CAMERA
                    });
                }
            }).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            new android.app.AlertDialog.Builder(this)
                    .setMessage("本程序需要您同意允许访问所有文件权限")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            // The package URI opens the settings page for this app specifically.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            settingsLauncher.launch(intent);
                        }
                    })
                    .show();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            new android.app.AlertDialog.Builder(this).setTitle("请允许App使用存储权限").setMessage("用于获取相册图片等场景").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    permissionLauncher.launch(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    });
                }
            }).show();
        } else {
            openCameraPicker();
        }
    }


    /**
     * Opens the picker for one image with capture enabled; captured files are shared through the
     * given FileProvider authority, and request code 153 is matched in onActivityResult.
     */
    private void openCameraPicker() {
        MediaPicker.from(this).choose(EnumSet.of(MediaTypes.IMAGE)).countable(true).showSingleMediaType(true).capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.brilaza.systemjx.fileProvider", "pic")).maxSelectable(1)
                .gridExpectedSize(SizeUtils.dpToPx(120.0F)).restrictOrientation(-1)
                .theme(R.style.Matisse_Dracula).thumbnailScale(0.85f).imageEngine(new GlideImageEngine())
                .originalEnable(true).forResult(153);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 153) {
                // Only the first selected path is used, since maxSelectable is 1; the upload's
                // response comes back through getUploadState to onTestImageLoaded.
                viewModel.uploadPhoto(new File((String) MediaPicker.getSelectedPaths(data).get(0)));
            }
        }
    }

    /**
     * Values already starting with "http" are kept, and other values get a fixed image host prefix
     * to become absolute URLs. The stored URL is the one uploadPhoto later attaches.
     */
    private void onTestImageLoaded(Resp response) {
        if (response.success) {
            if (((String) response.data).startsWith("http")) {
                imageUrl = (String) response.data;
            } else {
                imageUrl = "https://images.example/" + (String) response.data;
            }
            Glide.with(this).load(imageUrl).into(photoView);
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            // A failure shows a blocking dialog with the server message and leaves imageUrl
            // unchanged.
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.tip)
                    .setMessage(response.message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_test);

        StatusBarUtil.setLightStatusBar(this);
        //透明状态栏
        StatusBarUtil.setStatusBarColor2(this, Color.TRANSPARENT, 0);
        // Combines dark status bar icons with content laid out under the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        businessApplyId = getIntent().getStringExtra("businessApplyId");

        /*
         * 初始化变量
         */
        searchView = findViewById(R.id.et_search);
        searchView.setHint("输入关键字搜索体检点");
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every text change restarts from page 1 and queries at once, so each keystroke
                // sends a request.
                page = 1;
                requestTestList();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        emptyView = findViewById(R.id.v_empty);

        refreshLayout = findViewById(R.id.smartRefreshLayout);

        //下拉刷新，从第一页重新加载
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                requestTestList();
                // The refresh indicator ends after 1000 ms, independent of the response.
                refreshLayout.finishRefresh(1000);
            }
        });

        refreshLayout.setOnLoadMoreListener(this::onRefreshLoad);

        schoolList = findViewById(R.id.rv_list);
        schoolList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the schools list itself; onSchoolsLoaded mutates it and notifies.
        schoolAdapter = new ChooseTestAdapter(this, schools);
        schoolList.setAdapter(schoolAdapter);
        schoolAdapter.setCheckVisible(false);

        // Only this title is added, so the menu has a single entry at position 0.
        menuTitles.add("附近");

        menuList = findViewById(R.id.rv_menu);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuAdapter = new ChangeSchoolRequestMenuAdapter(this, menuTitles);
        menuList.setAdapter(menuAdapter);
        menuAdapter.setItemClickListener(new ChangeSchoolRequestMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The title at the menu adapter's current selection is read before the list is
                // rebuilt; when it is 附近 and items exist, the chosen item's code is kept in
                // pendingSelectedCode so it can be reselected.
                switch (menuTitles.get(menuAdapter.getSelectedPosition())) {
                    case "附近":
                        if (!menuItems.isEmpty()) {
                            pendingSelectedCode = menuItems.get(menuItemAdapter.getSelectedPosition()).code;
                        }
                        break;
                }
                menuItems.clear();
                // Loads the clicked title's group; selection defaults to 0 and then moves to the
                // last entry whose code equals pendingSelectedCode, since the loop has no break. A
                // title without items leaves the grid empty.
                ArrayList<Item> items = itemsByMenu.get(menuTitles.get(position));
                if (items != null && items.size() > 0) {
                    menuItems.addAll(items);
                    menuItemAdapter.setSelectedPosition(0);
                    for (int i = 0; i < items.size(); i++) {
                        switch (menuTitles.get(position)) {
                            case "附近":
                                if (items.get(i).code.equals(pendingSelectedCode)) {
                                    menuItemAdapter.setSelectedPosition(i);
                                }
                                break;
                        }
                    }
                }
                menuItemAdapter.notifyDataSetChanged();
            }
        });

        menuItemList = findViewById(R.id.rv_menu_list);
        menuItemList.setLayoutManager(new GridLayoutManager(this, 2));
        menuItemAdapter = new ChangeSchoolRequestMenuItemAdapter(this, menuItems);
        menuItemList.setAdapter(menuItemAdapter);

        // Selects the last title, which with the single title added above is 附近 at position 0.
        menuAdapter.setSelectedPosition(menuTitles.size() - 1);

        menuItems.clear();
        menuItems.addAll(allItems);
        // The first item whose code equals filterType, "1" at start, is preselected.
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).code.equals(filterType)) {
                menuItemAdapter.setSelectedPosition(i);
                break;
            }
        }

        menuItemAdapter.notifyDataSetChanged();

        drawerLayout = findViewById(R.id.drawerLayout);

        // 筛选事件
        findViewById(R.id.tv_screen).setOnClickListener(this::onScreenClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelFilter);
        findViewById(R.id.btn_ok).setOnClickListener(this::onConfirmFilter);

        // The submit row is hidden when no application id was passed; its click listener is still
        // set below.
        if (businessApplyId == null || businessApplyId.length() == 0) {
            View postContainer = (View) findViewById(R.id.btn_request).getParent();
            postContainer.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_request).setOnClickListener(this::uploadPhoto);

        photoView = findViewById(R.id.iv_test_img);
        // A tap with no image starts the permission chain that leads to the picker; with an image
        // it opens a preview of that one URL.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUrl == null) {
                    checkCameraPermission();
                } else {
                    new DotPhotoDialog(ChooseTestActivity.this, new String[]{imageUrl}, 0).show();
                }
            }
        });
        imageContainer = findViewById(R.id.iv_test_img_close);
        // Clearing imageUrl makes uploadPhoto refuse again and makes the next photo tap start a
        // new capture.
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageUrl = null;
                imageContainer.setVisibility(View.GONE);
                photoView.setImageResource(R.drawable.ic_add_pic);
            }
        });
        /*
           观察viewModel中各数据的变化
         */
        viewModel = new ViewModelProvider(this).get(ChangeSchoolViewModel.class);
        viewModel.getUploadResult().observe(this, this::onUploadResult);
        viewModel.schoolList.observe(this, this::onSchoolsLoaded);
        viewModel.getAreasResult().observe(this, this::onNearbyLoaded);
        viewModel.getLoading().observe(this, this::toggleLoading);
        viewModel.getUploadState().observe(this, this::onTestImageLoaded);

        // Starts the area load; its result reaches onNearbyLoaded, which fills the nearby items
        // and triggers a list query.
        viewModel.loadAreas();

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The GPS prompt only opens the system location settings and does not wait; the permission
        // check below runs regardless.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new android.app.AlertDialog.Builder(this).setTitle("您未打开Gps定位功能").setMessage("请打开GPS定位，用于获取Gps定位").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }).show();
        }

        // With fine location granted the location check runs now; otherwise the rationale dialog
        // and a request dialog are both shown, and the request result goes to
        // onLocationPermissionResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            checkLocationAndLoad();
        } else {
            showLocationRationale();
            new android.app.AlertDialog.Builder(this).setTitle("请允许App使用定位权限").setMessage("用于查询当前定位附近体检点").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    locationPermissionLauncher.launch(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    });
                }
            }).show();
        }
    }

    /**
     * Snapshots the committed codes into the pending fields, which onConfirmFilter later commits,
     * then shows the popup.
     */
    private void onScreenClick(View view) {
        pendingAreaCode = areaCode;
        pendingSelectedCode = selectedCode;
        pendingFilterType = filterType;
        showPopupMenu();
    }

    private void onCancelFilter(View view) {
        drawerLayout.closeDrawer(Gravity.END);
    }

    /**
     * A null pendingFilterType keeps the current filterType. When 附近 is the selected menu and has
     * items, the chosen item's code overrides the pending selection.
     */
    private void onConfirmFilter(View view) {
        areaCode = pendingAreaCode;
        selectedCode = pendingSelectedCode;
        filterType = pendingFilterType != null ? pendingFilterType : filterType;
        switch (menuTitles.get(menuAdapter.getSelectedPosition())) {
            case "附近":
                if (!menuItems.isEmpty()) {
                    selectedCode = menuItems.get(menuItemAdapter.getSelectedPosition()).code;
                }
                break;

        }
        drawerLayout.closeDrawer(Gravity.END);
        page = 1;
        requestTestList();
    }

    /**
     * Latitude counts as not ready when it is zero or negative, or equals Double.MIN_VALUE, whose
     * string form is "4.9E-324" and which is positive, so the numeric test alone misses it.
     * Tracking is then restarted with a listener that runs this check again, repeating until a
     * usable latitude exists; after that, paging restarts at 1 and the list is queried.
     */
    private void checkLocationAndLoad() {
        // 尚未取得有效定位时重新定位，定位完成后再次检查
        if ("4.9E-324".equals("" + MyTinkerApp.getInstance().latitude) || MyTinkerApp.getInstance().latitude <= 0) {
            MyTinkerApp.getInstance().stopLocation();
            MyTinkerApp.getInstance().setOnLocationListener(() -> retryLocation());
            MyTinkerApp.getInstance().startLocation();
        } else {
            page = 1;
            requestTestList();
        }
    }

    private List<String> pendingNames = new ArrayList<>();

    /**
     * Target of the location listener; re-enters checkLocationAndLoad so the latitude test and the
     * restart happen again.
     */
    private void retryLocation() {
        checkLocationAndLoad();
    }

    /**
     * Null until onScreenClick copies filterType into it; while it is null, onConfirmFilter keeps
     * filterType.
     */
    private String pendingFilterType;
}
