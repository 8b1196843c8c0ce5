/*
 * Lets the user pick a driving school from a paged, filterable list and returns the chosen
 * SchoolBean to the caller as the "data" extra with RESULT_OK. ChangeSchoolViewModel supplies
 * three option lists ("车型", "附近", "排序") and the school pages. The activity keeps the committed
 * filter codes, the search text and the page counter, and sends them to the ViewModel through
 * requestSchools. Two UIs edit the codes: a side drawer with a menu grid and a drop-down popup. A
 * location flow makes sure the app-wide latitude and longitude are known before a query that needs
 * them.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.model.entity.SchoolBean;
import com.brilaza.systemjx.mvvm.ui.adapter.ChangeSchoolRequestAdapter;
import com.brilaza.systemjx.mvvm.ui.adapter.ChangeSchoolRequestMenuAdapter;
import com.brilaza.systemjx.mvvm.ui.adapter.ChangeSchoolRequestMenuItemAdapter;
import com.brilaza.systemjx.mvvm.viewmodel.ChangeSchoolViewModel;
import com.edu.common.model.entity.Resp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.StatusBarUtil;

import utils.ToastUtils;

public class ChooseSchoolActivity extends AppCompatActivity {

    private TextView searchEdit;
    private TextView emptyView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView schoolList;
    private ChangeSchoolRequestAdapter schoolAdapter;
    /**
     * Shared by reference with schoolAdapter, so changes here followed by notifyDataSetChanged are
     * what the list shows.
     */
    private ArrayList<SchoolBean> schools = new ArrayList<>();

    private DrawerLayout drawerLayout;
    private RecyclerView menuList;
    private ChangeSchoolRequestMenuAdapter menuAdapter;

    private RecyclerView menuItemList;
    private ChangeSchoolRequestMenuItemAdapter menuItemAdapter;

    /**
     * Titles double as keys of itemsByMenu and as switch labels, so the three strings must match
     * exactly everywhere they appear.
     */
    private ArrayList<String> menuTitles = new ArrayList<>();
    /**
     * Backing list of menuItemAdapter; it is refilled with a copy of whichever option list belongs
     * to the selected drawer menu.
     */
    private ArrayList<Item> currentItems = new ArrayList<>();
    /**
     * Stores references to driverTypes, addresses and sortItems themselves, so later refills of
     * those lists show through without another put.
     */
    private HashMap<String, ArrayList<Item>> itemsByMenu = new HashMap<>();

    private ChangeSchoolViewModel viewModel;

    private ArrayList<Item> driverTypes = new ArrayList<>();
    private ArrayList<Item> addresses = new ArrayList<>();
    private ArrayList<Item> nearbyItems = new ArrayList<>();
    private ArrayList<Item> sortItems = new ArrayList<>();

    /**
     * Starts as "1" and is replaced by the first sort option's code once the sort list arrives in
     * onSortLoaded.
     */
    private String sortCode = "1";
    private String driverTypeCode;
    private String nearbyCode;
    /**
     * Drawer selections not yet committed; onConfirmClick copies the non-null ones into the
     * committed codes.
     */
    private String tempDriverCode;
    private String tempNearbyCode;
    private String tempSortCode;

    PopupWindow filterPopup;
    private RecyclerView orderTypeList;
    private ChangeSchoolRequestMenuItemAdapter orderTypeAdapter;
    private RecyclerView driverTypeList;
    private ChangeSchoolRequestMenuItemAdapter driverTypeAdapter;
    private RecyclerView addressList;
    private ChangeSchoolRequestMenuItemAdapter addressAdapter;

    private List<Item> pendingItems = new ArrayList<>();

    /**
     * Page the next query will ask for; reset to 1 before a fresh search and advanced only when a
     * page arrives.
     */
    private int pageNumber = 1;
    // Page sent with the latest query; onSchoolsLoaded sets pageNumber to the one after it.
    private int requestedPage = 1;

    private ActivityResultLauncher<Intent> settingsLauncher;
    private ActivityResultLauncher<String[]> permissionLauncher;
    private AlertDialog permissionDialog;
    /**
     * Static, so it is shared by every instance of this activity; onPermissionResult reads it to
     * decide whether the go-to-settings dialog appears.
     */
    private static boolean forceLocationDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both launchers are registered in onCreate because AndroidX requires registration before
        // the activity is started.
        settingsLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        this::onSettingsResult);

        permissionLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        this::onPermissionResult);

        setContentView(R.layout.activity_choose_school);

        StatusBarUtil.setLightStatusBar(this);

        StatusBarUtil.setStatusBarColor2(this, 0, 0);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        // The "keyword" extra seeds the committed vehicle-type filter, so the first query is
        // already narrowed by it.
        driverTypeCode = getIntent().getStringExtra("keyword");
        searchEdit = findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change restarts at page 1 and queries at once, so each keystroke
                // sends one request.
                pageNumber = 1;
                requestSchools();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        emptyView = findViewById(R.id.v_empty);

        refreshLayout = findViewById(R.id.smartRefreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) { //下拉刷新
                pageNumber = 1;
                requestSchools();
                // Ends the pull-to-refresh animation after a fixed 1000 ms delay, whether or not
                // the response has arrived.
                refreshlayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        schoolList = findViewById(R.id.rv_list);
        schoolList.setLayoutManager(new LinearLayoutManager(this));
        schoolList.setAdapter(schoolAdapter = new ChangeSchoolRequestAdapter(this, schools));
        // The "isSel" extra, true by default, controls both the selection checks here and the
        // submit button's visibility below.
        schoolAdapter.setShowCheck(getIntent().getBooleanExtra("isSel", true));

        menuTitles.add("车型");
        menuTitles.add("附近");
        menuTitles.add("排序");
        menuList = findViewById(R.id.rv_menu);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuList.setAdapter(menuAdapter = new ChangeSchoolRequestMenuAdapter(this, menuTitles));
        menuAdapter.setItemClickListener(new ChangeSchoolRequestMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Before switching menus, the option picked in the menu menuAdapter reports as
                // selected is saved into its temp code so it is not lost.
                if (currentItems.size() > 0) {
                    switch (menuTitles.get(menuAdapter.getSelectedPosition())) {
                        case "车型": {
                            tempDriverCode = currentItems.get(menuItemAdapter.getSelectedPosition()).code;
                        }
                        break;
                        case "附近": {
                            tempNearbyCode = currentItems.get(menuItemAdapter.getSelectedPosition()).code;
                        }
                        break;
                        case "排序": {
                            tempSortCode = currentItems.get(menuItemAdapter.getSelectedPosition()).code;
                        }
                        break;
                    }
                }
                currentItems.clear();
                // Reads the new menu's option list and highlights position 0, then the entry whose
                // code matches the stored code for that menu. For example, with driverTypeCode
                // "C1" and options A1, C1, the highlight lands on index 1.
                ArrayList<Item> items = itemsByMenu.get(menuTitles.get(position));
                if (items != null && items.size() > 0) {
                    currentItems.addAll(items);
                    menuItemAdapter.setSelectedPosition(0);
                    for (int i = 0; i < items.size(); i++) {
                        switch (menuTitles.get(position)) {
                            case "车型": {
                                if (items.get(i).code.equals(driverTypeCode)) {
                                    menuItemAdapter.setSelectedPosition(i);
                                }
                            }
                            break;
                            case "附近": {
                                if (items.get(i).code.equals(tempNearbyCode)) {
                                    menuItemAdapter.setSelectedPosition(i);
                                }
                            }
                            break;
                            case "排序": {
                                if (items.get(i).code.equals(sortCode)) {
                                    menuItemAdapter.setSelectedPosition(i);
                                }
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
        menuItemList.setAdapter(menuItemAdapter = new ChangeSchoolRequestMenuItemAdapter(this, currentItems));
        // Opens the drawer on the last menu, "排序". sortItems is still empty here, so the loop
        // finds nothing; onSortLoaded fills the grid later because this menu is selected.
        menuAdapter.setSelectedPosition(menuTitles.size() - 1);
        currentItems.clear();
        currentItems.addAll(sortItems);
        for (int i = 0; i < sortItems.size(); i++) {
            if (sortItems.get(i).code.equals(sortCode)) {
                menuItemAdapter.setSelectedPosition(i);
                break;
            }
        }
        menuItemAdapter.notifyDataSetChanged();

        drawerLayout = findViewById(R.id.drawerLayout);
        findViewById(R.id.tv_screen).setOnClickListener(this::onScreenClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_ok).setOnClickListener(this::onConfirmClick);
        findViewById(R.id.btn_request).setVisibility(getIntent().getBooleanExtra("isSel", true) ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_request).setOnClickListener(this::submitSelection);

        // Observers are attached before the three loads start, so each result reaches its handler.
        viewModel = new ViewModelProvider(this).get(ChangeSchoolViewModel.class);
        viewModel.schoolList.observe(this, this::onSchoolsLoaded);
        viewModel.getAreasResult().observe(this, this::onNearbyLoaded);
        viewModel.getDriveTypes().observe(this, this::onDriverTypesLoaded);
        viewModel.getOrderList().observe(this, this::onSortLoaded);
        viewModel.loadOrderList();
        viewModel.loadDriveTypes();
        viewModel.loadAreas();

        // Passing true shows the explanation banner if the permission is missing and makes
        // onPermissionResult skip the settings dialog.
        checkLocationPermission(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the app-wide location updates that loadWithLocation may have started for this
        // screen.
        MyTinkerApp.getInstance().stopLocation();
    }

    private void submitSelection(View view) {
        // A selected position of -1 means no row is checked, so only a toast is shown.
        if (schoolAdapter.getSelectedPosition() == -1) {
            ToastUtils.show("请选择驾校");
        } else {
            setResult(RESULT_OK, new Intent().putExtra("data", schools.get(schoolAdapter.getSelectedPosition())));
            finish();
        }
    }

    private void onSchoolsLoaded(List<SchoolBean> data) {
        // Page 1 replaces the list and later pages append to it. Rows already present (by equals)
        // are skipped, so overlapping pages add no duplicates. pageNumber becomes the page after
        // the one requested; after page 2 has arrived it is 3, and the next load asks for page 3.
        if (pageNumber == 1) {
            schools.clear();
        }
        for (SchoolBean item : data) {
            if (!schools.contains(item)) {
                schools.add(item);
            }
        }
        schoolAdapter.notifyDataSetChanged();
        pageNumber = requestedPage + 1;
        // The empty view shows only when the merged list holds no schools after this page.
        emptyView.setVisibility(schools.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void onNearbyLoaded(Resp<List<Item>> data) {
        if (data == null) return;
        if (data.success) {
            addresses.clear();
            // Entries from nearbyItems come first, followed by the server areas; requestSchools
            // checks those leading codes by the same test.
            addresses.addAll(nearbyItems);
            addresses.addAll(data.data);
            itemsByMenu.put("附近", addresses);
            // The visible grid is refreshed only when "附近" is the drawer menu on display;
            // otherwise the new list is picked up when that menu is opened.
            if ("附近".equals(menuTitles.get(menuAdapter.getSelectedPosition()))) {
                currentItems.clear();
                currentItems.addAll(addresses);
                menuItemAdapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.show(data.message);
        }
    }

    /**
     * Same pattern as onNearbyLoaded: on success the list is replaced in place, on failure the
     * server message is toasted.
     */
    private void onDriverTypesLoaded(Resp<List<Item>> data) {
        if (data == null) return;
        if (data.success) {
            driverTypes.clear();
            driverTypes.addAll(data.data);
            itemsByMenu.put("车型", driverTypes);
            if ("车型".equals(menuTitles.get(menuAdapter.getSelectedPosition()))) {
                currentItems.clear();
                currentItems.addAll(driverTypes);
                menuItemAdapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.show(data.message);
        }
    }

    private void onSortLoaded(Resp<List<Item>> data) {
        if (data == null) return;
        if (data.success) {
            sortItems.clear();
            sortItems.addAll(data.data);
            itemsByMenu.put("排序", sortItems);
            // Resets the committed sort to the first option's code, which replaces the initial
            // "1".
            sortCode = sortItems.get(0).code;
            if ("排序".equals(menuTitles.get(menuAdapter.getSelectedPosition()))) {
                currentItems.clear();
                currentItems.addAll(sortItems);
                menuItemAdapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.show(data.message);
        }
    }

    private void requestSchools() {
        // With no search text, a latitude that is unset (equal to Double.MIN_VALUE or not
        // positive) and sort code "2", no query is sent. Instead the empty view appears and the
        // permission check runs again without the banner.
        if (searchEdit.getText().toString().trim().length() == 0 && (("" + MyTinkerApp.getInstance().latitude).equals("" + Double.MIN_VALUE) || MyTinkerApp.getInstance().latitude <= 0) && "2".equals(sortCode)
        ) {
            emptyView.setVisibility(View.VISIBLE);
            checkLocationPermission(false);
        } else {
            // Records the page sent so onSchoolsLoaded can set pageNumber to the next one when the
            // reply arrives.
            requestedPage = pageNumber;
            // If the committed area code is one of the nearbyItems codes, the query passes null as
            // the area. Any other code, including "" and null, goes through unchanged below.
            for (int i = 0; i < nearbyItems.size(); i++) {
                if (nearbyItems.get(i).code.equals(nearbyCode)) {
                    viewModel.queryNearSchools(driverTypeCode, null, searchEdit.getText().toString(), "2", MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude, sortCode, pageNumber);
                    return;
                }
            }
            viewModel.queryNearSchools(driverTypeCode, nearbyCode, searchEdit.getText().toString(), "2", MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude, sortCode, pageNumber);
        }
    }

    private void loadWithLocation() {
        // While the latitude is unset, location updates are restarted with retryLocationLoad as
        // the listener. That callback comes back here and queries page 1 once a latitude is
        // present.
        if (("" + MyTinkerApp.getInstance().latitude).equals("" + Double.MIN_VALUE) || MyTinkerApp.getInstance().latitude <= 0) {
            MyTinkerApp.getInstance().stopLocation();
            MyTinkerApp.getInstance().setOnLocationListener(this::retryLocationLoad);
            MyTinkerApp.getInstance().startLocation();
        } else {
            pageNumber = 1;
            requestSchools();
        }
    }

    private void checkLocationPermission(boolean showDialog) {
        // Stored before any dialog is shown, so the later permission callback sees the mode this
        // check ran in.
        forceLocationDialog = showDialog;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, a dialog offers the system location settings; the permission
        // check below still runs either way.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new AlertDialog.Builder(this)
                    .setTitle("您未打开Gps定位功能")
                    .setMessage("请打开GPS定位，用于获取Gps定位")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ChooseSchoolActivity.this.startActivity(intent);
                        }
                    })
                    .show();
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            loadWithLocation();
        } else {
            // The top banner appears only in the showDialog mode; the confirm dialog that launches
            // the permission request is shown in both modes.
            if (showDialog) {
                showPermissionDialog();
            }
            new android.app.AlertDialog.Builder(this).setTitle("请允许App使用定位权限").setMessage("用于查询当前定位附近驾校").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Requests fine and coarse location together; the combined result goes to
                    // onPermissionResult.
                    permissionLauncher.launch(
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION});
                }
            }).show();
        }
    }

    private void retryLocationLoad() {
        loadWithLocation();
    }

    private void onSettingsResult(ActivityResult result) {
        // Only a RESULT_OK return triggers a location-based reload.
        if (result.getResultCode() == RESULT_OK) {
            loadWithLocation();
        }
    }

    private void onPermissionResult(Map<String, Boolean> results) {
        // Counts as granted only if every returned permission is true; an empty result map leaves
        // granted true.
        boolean granted = true;
        for (boolean value : results.values()) {
            if (!value) {
                granted = false;
            }
        }
        if (granted) {
            loadWithLocation();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ToastUtils.show("请打开定位权限");
            requestSchools();
        } else if (!forceLocationDialog) {
            new AlertDialog.Builder(this)
                    .setTitle("您已拒绝申请定位权限")
                    .setMessage("距离优先筛选条件需要定位权限。\n请在应用设置页面里重新打开定位权限，用于查询当前附近驾校按距离排序。")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new OpenSettingsClickListener(this))
                    .show();
        }
        // The banner is dismissed after every permission outcome.
        dismissPermissionDialog();
    }

    private void onScreenClick(View v) {
        // Copies the committed codes into the temp codes so the drawer starts from the current
        // filter.
        tempDriverCode = driverTypeCode;
        tempNearbyCode = nearbyCode;
        tempSortCode = sortCode;
        showFilterPopup();
    }

    private void showFilterPopup() {
        // The popup and its three adapters are built once and reused; each adapter wraps the live
        // option list, so later reloads appear after the notify calls below.
        if (filterPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
            contentView.findViewById(R.id.v_tran).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterPopup.dismiss();
                }
            });
            //筛选视图
            {
                orderTypeList = contentView.findViewById(R.id.rv_list_order_type);
                orderTypeList.setLayoutManager(new GridLayoutManager(this, 3));
                orderTypeList.setAdapter(orderTypeAdapter = new ChangeSchoolRequestMenuItemAdapter(this, sortItems));

                driverTypeList = contentView.findViewById(R.id.rv_list_driver_type);
                driverTypeList.setLayoutManager(new GridLayoutManager(this, 3));
                driverTypeList.setAdapter(driverTypeAdapter = new ChangeSchoolRequestMenuItemAdapter(this, driverTypes));

                addressList = contentView.findViewById(R.id.rv_list_address);
                addressList.setLayoutManager(new GridLayoutManager(this, 3));
                addressList.setAdapter(addressAdapter = new ChangeSchoolRequestMenuItemAdapter(this, addresses));
                // Vehicle type and area start with nothing selected (-1); the sort grid keeps its
                // adapter's default.
                driverTypeAdapter.setSelectedPosition(-1);
                addressAdapter.setSelectedPosition(-1);
                contentView.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset selects the first sort option and clears the other two.
                        orderTypeAdapter.setSelectedPosition(0);
                        driverTypeAdapter.setSelectedPosition(-1);
                        addressAdapter.setSelectedPosition(-1);
                        orderTypeAdapter.notifyDataSetChanged();
                        driverTypeAdapter.notifyDataSetChanged();
                        addressAdapter.notifyDataSetChanged();
                    }
                });
                contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing selected, or an empty list, commits "" for that filter. A
                        // selected index turns into that option's code; for example, index 2 of
                        // addresses commits addresses.get(2).code.
                        if (driverTypeAdapter.getSelectedPosition() != -1 && driverTypes.size() > 0) {
                            driverTypeCode = driverTypes.get(driverTypeAdapter.getSelectedPosition()).code;
                        } else {
                            driverTypeCode = "";
                        }
                        if (addressAdapter.getSelectedPosition() != -1 && addresses.size() > 0) {
                            nearbyCode = addresses.get(addressAdapter.getSelectedPosition()).code;
                        } else {
                            nearbyCode = "";
                        }
                        if (orderTypeAdapter.getSelectedPosition() != -1 && sortItems.size() > 0) {
                            sortCode = sortItems.get(orderTypeAdapter.getSelectedPosition()).code;
                        } else {
                            sortCode = "";
                        }
                        // A new filter always starts again at page 1.
                        pageNumber = 1;
                        requestSchools();
                        filterPopup.dismiss();
                    }
                });
            }
            filterPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Half-transparent black background behind the popup content.
            filterPopup.setBackgroundDrawable(new ColorDrawable(0x80000000));
        }
        orderTypeAdapter.notifyDataSetChanged();
        driverTypeAdapter.notifyDataSetChanged();
        addressAdapter.notifyDataSetChanged();
        // Anchored below the search field's parent so the popup drops under the whole search bar.
        View view = (View) searchEdit.getParent();
        filterPopup.showAsDropDown(view);
    }

    private void onCancelClick(View v) {
        drawerLayout.closeDrawer(Gravity.END);
    }

    private void onConfirmClick(View v) {
        // A temp code that was never set (null) leaves the committed code unchanged.
        driverTypeCode = tempDriverCode != null ? tempDriverCode : driverTypeCode;
        nearbyCode = tempNearbyCode != null ? tempNearbyCode : nearbyCode;
        sortCode = tempSortCode != null ? tempSortCode : sortCode;
        // The option highlighted in the menu on display overrides the temp code for that one menu.
        if (menuTitles.size() > 0 && currentItems.size() > 0) {
            switch (menuTitles.get(menuAdapter.getSelectedPosition())) {
                case "车型": {
                    driverTypeCode = currentItems.get(menuItemAdapter.getSelectedPosition()).code;
                }
                break;
                case "附近": {
                    if (currentItems.size() > 0) {
                        nearbyCode = currentItems.get(menuItemAdapter.getSelectedPosition()).code;
                    }
                }
                break;
                case "排序": {
                    sortCode = currentItems.get(menuItemAdapter.getSelectedPosition()).code;
                }
                break;
            }
        }
        // The drawer closes and the query restarts at page 1 with the committed codes.
        drawerLayout.closeDrawer(Gravity.END);
        pageNumber = 1;
        requestSchools();
    }

    private void onLoadMore(RefreshLayout refreshlayout) { //上拉加载更多
        // Sends the current pageNumber, already advanced by the last reply, and ends the load-more
        // animation after 1000 ms.
        requestSchools();
        refreshlayout.finishLoadMore(1000);
    }

    public void showPermissionDialog() {
        // The banner dialog is built once and reused on later calls.
        if (permissionDialog == null) {
            View layout = View.inflate(this, R.layout.dialog_permissions_message, null);
            TextView tvMessage = layout.findViewById(R.id.tv_message);
            tvMessage.setText("用于获取您的所在位置信息，查询附近驾校。");
            permissionDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle)
                    .setView(layout)
                    .setCancelable(true)
                    .create();
        }
        permissionDialog.show();

        // show the explanation as a full-width banner at the top of the screen
        Window dialogWindow = permissionDialog.getWindow();
        // Window changes are made after show(), when the dialog window is displayed, so it appears
        // full width at the top.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogWindow.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    public void dismissPermissionDialog() {
        // Safe to call before the banner was ever created; it then does nothing.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }
}
