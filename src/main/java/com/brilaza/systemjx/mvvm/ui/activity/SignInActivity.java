/*
 * Runs a sign-in and sign-out screen that ties each attempt to a fresh location fix, a server
 * check and an optional face check. A sign action sets signType, placeId and recordId, then
 * startLocating asks the app-wide locator for a fix. showLocationOnMap receives the fix, draws the
 * marker and calls submitSign. The view model then chains signCheck, acquireLocation and
 * repeatRecognize, and routeToFaceDetect either signs at once or opens a face screen whose result
 * comes back through faceDetectLauncher. A successful sign reloads today's records, and
 * onDetailsLoaded starts or stops the background location service based on the newest record,
 * while every resume re-runs the device environment checks.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aleyn.router.LRouter;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.entity.FaceConfigBean;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.model.entity.SignDetailsBean;
import com.brilaza.systemjx.mvvm.ui.adapter.SignInDetailListAdapter;
import com.brilaza.systemjx.mvvm.ui.service.MyService;
import com.brilaza.systemjx.mvvm.viewmodel.SignInViewModel;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.Data;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.config.SecurityDetector;
import app.config.StatusBarUtil;

import utils.ToastUtils;
import util.SpUtils;

public class SignInActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private Spinner typeSpinner;
    private ProgressBar loadingBar;
    /**
     * Only locationFallbackTask is posted here, and startLocating removes it before posting again,
     * so at most one timeout is pending at a time.
     */
    Handler handler = new Handler();            // 定位超时处理程序

    private SignInDetailListAdapter detailAdapter;  // 签到详情适配器
    /**
     * These are boxed Doubles copied from the app-wide location in showLocationOnMap; every sign
     * call sends them as strings built by concatenation.
     */
    public Double latitude;     // 纬度信息
    public Double longitude;    // 经度信息
    private String placeId;     // 场地id
    /**
     * Stays null until a sign action, so fixes from plain locating (onCreate, first resume) only
     * move the marker and never submit.
     */
    private String signType;    // 签到类型，1：签到，2：签退
    /**
     * Null marks an action that has not been submitted yet; submitSign fills it, and the same
     * value then goes to signLocation and to the non-live face screens as "id".
     */
    private String recordId;    // 记录id
    /**
     * Backing list of detailAdapter, refilled in place by onDetailsLoaded; its first entry decides
     * whether the background service runs.
     */
    private ArrayList<SignDetailsBean> detailList = new ArrayList<>();
    private AMap aMap = null;
    private ArrayAdapter<Item> spinnerAdapter;
    /**
     * ArrayAdapter keeps this exact list object as its data, so onItemsLoaded must change its
     * contents in place rather than assign a new list.
     */
    private ArrayList<Item> itemList = new ArrayList<>();
    private SignInViewModel viewModel;
    /**
     * Replaced on every startLocating call; onDestroy unregisters the one held here.
     */
    public MyTinkerApp.OnLocationSucessListener locationSuccessListener;
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            MyTinkerApp.getInstance().setLocation(location);
        }
    };
    /**
     * Removed before a new one is added, so the map shows a single position marker.
     */
    private Marker currentMarker = null;
    private Marker placeholderMarker = null;
    /**
     * Guards requestSignDate so overlapping calls send one request; onDetailsLoaded clears it when
     * the list arrives.
     */
    private boolean dateRequested = false;

    // 位置权限弹窗
    private AlertDialog  permissionDialog, locationPermissionDialog, gpsDialog;
    /**
     * Limits the background-location request to once per activity instance, even though
     * onDetailsLoaded runs after every reload.
     */
    private boolean backgroundPermissionRequested = false;
    /**
     * Lets onResume repeat the initial load and locating only on its first call; later resumes
     * skip both.
     */
    private boolean firstResume = true;
    // 模拟GPS警告弹窗
    private AlertDialog mockLocationDialog;
    // 虚拟定位软件警告
    private AlertDialog fakeLocationDialog;
    // Hook框架警告弹窗
    private AlertDialog hookDialog;
    // 分身/多开警告弹窗
    private AlertDialog cloneDialog;

    private TextureMapView mapView;
    /**
     * Only RESULT_OK signs; a cancelled face screen does nothing. With returned data, the
     * "signResourceUrl" extra is sent along after the type-1 spinner check; without data the sign
     * goes out with a null URL.
     */
    private final ActivityResultLauncher<Intent> faceDetectLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                //执行签到
                Item itemTemp =(Item) typeSpinner.getSelectedItem();
                if(result.getData()!=null){
                    if("1".equals(signType)&&itemTemp==null){
                        Toast.makeText(SignInActivity.this, "请先选择场地类型", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Type 1 sends the selected item's code and type 2 sends null; coordinates
                    // become strings, e.g. 30.25 becomes "30.25".
                    viewModel.signLocation("1".equals(signType)?itemTemp.code:null, signType, placeId, recordId, result.getData().getStringExtra("signResourceUrl"),longitude + "", latitude + "");
                }else {
                    viewModel.signLocation("1".equals(signType)?itemTemp.code:null, signType, placeId, recordId, null,longitude + "", latitude + "");
                }

            }
        }
    });

    private List<Data> typeList = Arrays.asList(new Data("2", "科目二场地练习"), new Data("3", "科目三道路练习"));


    {
        // Both fields would start as null; setting them to 0.0 lets the latitude <= 0 check in
        // submitSign unbox without a NullPointerException and treats the start state as having no
        // fix.
        longitude = latitude = 0.0D;
    }

    /**
     * 显示虚拟定位软件警告弹窗
     * @param mockLocationApps 检测到的虚拟定位软件包名列表
     */
    private void showFakeLocationWarning(List<String> mockLocationApps) {
        // Built once and reused. The package names are joined with a newline between entries and
        // none after the last, e.g. ["a", "b"] gives "a\nb". The dialog cannot be cancelled, so
        // only its two buttons close it.
        if (fakeLocationDialog == null) {
            // 格式化应用列表
            StringBuilder appList = new StringBuilder();
            for (int i = 0; i < mockLocationApps.size(); i++) {
                appList.append(mockLocationApps.get(i));
                if (i < mockLocationApps.size() - 1) {
                    appList.append("\n");
                }
            }
            String message = "系统检测到您的设备安装了以下虚拟定位软件：\n\n"
                    + appList.toString()
                    + "\n\n这严重违反了打卡规定。请立即卸载这些软件，否则将无法进行签到操作。";

            fakeLocationDialog = new AlertDialog.Builder(this)
                    .setTitle("⚠️ 检测到虚拟定位软件")
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 引导用户前往设置卸载软件
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                            // Settings is opened in its own task, so it shows up as a separate
                            // entry from this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create();
        }
        // checkEnvironment runs on every resume, so this check stops a second show while the
        // dialog is already on screen.
        if (!fakeLocationDialog.isShowing()) {
            fakeLocationDialog.show();
        }
    }

    /**
     * 显示模拟位置权限弹窗
     * @param permissionApps 检测到的拥有模拟位置权限的应用包名列表
     */
    private void showMockPermissionWarning(List<String> permissionApps) {
        // Built lazily into the cached field and shown only when not already visible; the package
        // list is formatted the same way as in showFakeLocationWarning, one name per line.
        if (fakeLocationDialog == null) {
            // 格式化应用列表
            StringBuilder appList = new StringBuilder();
            for (int i = 0; i < permissionApps.size(); i++) {
                appList.append(permissionApps.get(i));
                if (i < permissionApps.size() - 1) {
                    appList.append("\n");
                }
            }
            String message = "系统检测到以下应用拥有模拟位置权限：\n\n"
                    + appList.toString()
                    + "\n\n这些应用可能会影响打卡的真实性。\n"
                    + "建议在系统设置中撤销这些应用的模拟位置权限。";

            fakeLocationDialog = new AlertDialog.Builder(this)
                    .setTitle("⚠️ 检测到模拟位置权限应用")
                    .setMessage(message)
                    .setPositiveButton("去管理", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 引导用户前往应用管理
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create();
        }
        if (!fakeLocationDialog.isShowing()) {
            fakeLocationDialog.show();
        }
    }

    /**
     * 显示模拟位置开启警告弹窗
     */
    private void showMockLocationEnabledWarning() {
        // Built once; the positive button opens developer options in a new task and the negative
        // one finishes the activity, and back cannot close it.
        if (mockLocationDialog == null) {
            mockLocationDialog = new AlertDialog.Builder(this)
                    .setTitle("⚠️ 模拟位置功能已开启")
                    .setMessage("系统检测到您的设备开启了开发者模式，并可能有应用正在使用模拟位置功能。\n\n请点击「去设置」进入开发者选项，检查并关闭「选择模拟位置信息应用」中的可疑应用。")
                    .setPositiveButton("去关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 引导用户去开发者选项
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create();
        }
        if (!mockLocationDialog.isShowing()) {
            mockLocationDialog.show();
        }
    }


    /**
     * Called for each fix while signType is set; every early return leaves recordId untouched, so
     * a later fix can still submit.
     */
    private void submitSign() {
        // Only sign-in (type 1) needs a place type; sign-out sends no code, so the spinner may be
        // empty for it.
        if("1".equals(signType)){
            Item itemTemp = (Item) typeSpinner.getSelectedItem();
            if (itemTemp == null) {
                ToastUtils.show("请选择场地类型");
                return;
            }
        }
        // "4.9E-324" is the string form of Double.MIN_VALUE. Together with latitude <= 0, this
        // rejects that value, the initial 0.0 and negatives. For example, latitude 0.0 shows the
        // toast and restarts locating, and the next fix calls submitSign again through
        // showLocationOnMap.
        if ("4.9E-324".equals("" + latitude) || latitude <= 0) {
            ToastUtils.show("正在获取定位信息请稍后再试");
            startLocating();
            return;
        }


        // Only the first fix after a sign action starts the server check. startSign and
        // onItemClick reset recordId to null, so each user action submits once.
        if (recordId == null) {
            // The token and the millisecond clock are joined with no separator, e.g. token "u1" at
            // 1234 ms gives "u11234". The signCheck result arrives in onRefreshResult.
            recordId = viewModel.getUserToken() + System.currentTimeMillis();
            Item itemTemp = (Item) typeSpinner.getSelectedItem();
            viewModel.signCheck("1".equals(signType)?itemTemp.code:null, signType, placeId, longitude + "", latitude + "");
        }
    }

    /**
     * The first call on a device, while the stored "isFirstSign" flag is true, shows the
     * confirmation and returns. Confirming stores false and calls startSign again, which then
     * takes the normal path; "返回" just closes the dialog.
     */
    private void startSign() {
        if (SpUtils.getInstance().getBoolean("isFirstSign", true)) {
            SpannableString msp = new SpannableString("本系统具备定位防作弊检测。若使用第三方软件篡改定位，一经查实：\n" +
                    "1.手机设备将被永久锁定（不予解锁）\n" +
                    "2. 当前累积的作弊学时全部清零");
            // The span runs from offset 32 up to but not including 67 of the text. Editing the
            // text changes which characters turn red, and an end past the text length makes
            // setSpan throw.
            msp.setSpan(new ForegroundColorSpan(Color.RED), 32, 67,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            new MaterialAlertDialogBuilder(this).setTitle("真实性确认").setMessage(msp)
                    .setCancelable(false)
                    .setPositiveButton("返回", null)
                    .setNegativeButton("确认真实打卡", (dialog, which) -> onFirstSignConfirmed(dialog, which))
                    .create()
                    .show();
            return;
        }
        // Clearing placeId and recordId marks a new sign-in with no place, so submitSign will
        // start a new server check.
        signType = "1";
        placeId = null;
        recordId = null;

        startLocating();        // 开启定位
    }

    /**
     * 启动位置跟踪
     */
    private void startLocationService(Intent intent) {
        // Android 12+ 启动前台服务的特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On API 31+, a SecurityException from the start becomes a toast instead of a crash.
            // API 26 to 30 call startForegroundService directly, and older versions use
            // startService, because startForegroundService exists only from API 26.
            try {
                startForegroundService(intent);
            } catch (SecurityException e) {
                e.printStackTrace();
                ToastUtils.show("无法启动位置服务，请确保应用在前台运行");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0-11 直接启动前台服务
            startForegroundService(intent);
        } else {
            // Android 8.0 以下使用普通服务
            startService(intent);
        }
    }

    /**
     * 定位操作
     */
    private void startLocating() {
        // The visible bar also serves as the "still waiting" marker that locationFallbackTask
        // reads after the timeout.
        loadingBar.setVisibility(View.VISIBLE);
        handler.removeCallbacks(locationFallbackTask);
        // 30 * 1000 = 30000 ms until the fallback runs; the removal just before keeps repeated
        // calls from stacking timeouts.
        handler.postDelayed(locationFallbackTask, 30 * 1000);       // 启动定位超时
        // Stopping first makes the start below begin a new request, even if one was already
        // running.
        MyTinkerApp.getInstance().stopLocation();
        // Each fix reported to this listener runs showLocationOnMap, which also submits when a
        // sign action is pending.
        locationSuccessListener = () -> showLocationOnMap();
        MyTinkerApp.getInstance().addLocationListener(locationSuccessListener);
        MyTinkerApp.getInstance().startLocation(true);
    }

    /**
     * 位置权限结果回调
     */
    private ActivityResultLauncher<String[]> locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
        // Any denied entry blocks locating and shows a toast; an empty result map never enters the
        // loop, so it counts as granted.
        boolean isAllGranted = true;
        for (Boolean value : result.values()) {
            if (!value) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            startLocating();   // 开启定位
        } else {
            ToastUtils.show("请打开定位权限");
        }
        // Runs for both outcomes, closing only the top explanation dialog;
        // locationPermissionDialog is left as it is.
        dismissPermissionDialog();
    });

    /**
     * 判断服务是否开启
     */
    private boolean isServiceRunning(String className) {
        // Scans the reported services for an exact class-name match; a null or empty list returns
        // false.
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (className.equals(serviceList.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The fast path needs a cached app latitude that passes the same validity test as submitSign,
     * plus fine-location permission. Otherwise the block below runs only while gpsDialog is still
     * null, so once that dialog has been built, later calls that miss the fast path do nothing.
     */
    public void checkLocationSetup() {
        //已有有效定位信息且拥有定位权限时直接开始定位
        if (!"4.9E-324".equals("" + MyTinkerApp.getInstance().latitude) && !(MyTinkerApp.getInstance().latitude <= 0)) {
            //拥有已有位置时也要检验位置权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startLocating();
                return;
            }
        }


        // 判断GPS定位是否开启
        if (gpsDialog == null) {
            gpsDialog = new AlertDialog.Builder(this)
                    .setTitle("您未打开Gps定位功能")
                    .setMessage("请打开GPS定位，用于获取Gps定位")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // 转到手机设置界面，用户设置GPS
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 设置任务栈
                            startActivity(intent);
                        }
                    }).create();
            // The GPS dialog appears only when the GPS provider is off. The permission check after
            // it runs whatever the GPS state is.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gps && !gpsDialog.isShowing()) {
                gpsDialog.show();
            }  // 弹出提示框，没有打开GPS定位功能
            //检查定位权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startLocating();
            } else {
                showLocationPermissionDialog();
            }
        }

    }

    /**
     * Inflates a new view each call, sets its text and renders it into a bitmap descriptor, so
     * later changes to the view do not affect a marker that already exists.
     */
    public BitmapDescriptor createMarkerIcon(String text) {


        View markerView = getLayoutInflater().inflate(R.layout.test, null);

        TextView titleTv = markerView.findViewById(R.id.tv_name);
        titleTv.setText(text);

        return BitmapDescriptorFactory.fromView(markerView);
    }

    /**
     * 显示定位结果
     */
    private void showLocationOnMap() {
        // A fix has arrived, so the pending timeout is cancelled. Hiding the bar also turns any
        // later timeout run into a no-op.
        handler.removeCallbacks(locationFallbackTask);
        loadingBar.setVisibility(View.GONE);

        if (currentMarker != null) {
            currentMarker.remove();
        }
        // The label is "longitude,latitude", e.g. 120.5 and 30.25 give "120.5,30.25"; anchor 0.5,
        // 0.5 centres the icon on the point.
        currentMarker = aMap.addMarker(new MarkerOptions()
                .position(new LatLng(MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude))
                .setFlat(false)//设置当前位置标志图标是否平贴地图
                .anchor(0.5F, 0.5F)
                .icon(createMarkerIcon(MyTinkerApp.getInstance().longitude + "," + MyTinkerApp.getInstance().latitude))
        );

        // Centres the camera on the fix at zoom 18 with no tilt or rotation, closer than the zoom
        // 15 set in onCreate.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude), 18, 0, 0)));
        // These copies are what submitSign checks and what every sign call sends.
        latitude = MyTinkerApp.getInstance().latitude;
        longitude = MyTinkerApp.getInstance().longitude;
        // A null signType means no sign action is pending, so this fix only updates the map.
        if (signType != null) {
            submitSign();
        }

    }

    /**
     * 定位超时操作
     */
    private Runnable locationFallbackTask = new Runnable() {
        // Acts only while the bar is still visible, meaning no fix arrived within the timeout. It
        // picks the best fine-accuracy provider, counting disabled ones too, falls back to GPS
        // when there is none, and needs fine or coarse permission. A null last-known location
        // leaves everything unchanged.
        @Override
        public void run() {
            if (loadingBar.getVisibility() == View.VISIBLE) {
                loadingBar.setVisibility(View.GONE);
                LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                String providerContent = mLocationManager.getBestProvider(criteria, false);
                if (providerContent == null) {
                    providerContent = LocationManager.GPS_PROVIDER;
                }
                if (ContextCompat.checkSelfPermission(SignInActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SignInActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location fallbackLocation = mLocationManager.getLastKnownLocation(providerContent);
                    if (fallbackLocation != null) {
                        MyTinkerApp.getInstance().setLocation(fallbackLocation);
                    }
                }
            }
        }
    };

    /**
     * 关闭权限说明弹窗
     */
    public void dismissPermissionDialog() {
        // Closes only the explanation dialog; the confirm dialog that launches the request is not
        // touched here.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results of registered launchers go to their callbacks first. Returning here keeps a face
        // result from signing twice, once in faceDetectLauncher and again below; other results
        // follow the same signing rule.
        if (getActivityResultRegistry().dispatchResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            //执行签到
            Item itemTemp =(Item) typeSpinner.getSelectedItem();
            if(data!=null){
                if("1".equals(signType)&&itemTemp==null){
                    Toast.makeText(SignInActivity.this, "请先选择场地类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                viewModel.signLocation("1".equals(signType)?itemTemp.code:null,signType, placeId, recordId, data.getStringExtra("signResourceUrl"), longitude + "", latitude + "");
            }else {
                viewModel.signLocation("1".equals(signType)?itemTemp.code:null, signType, placeId, recordId, null, longitude + "", latitude + "");
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadingBar is looked up before checkLocationSetup, because that call may reach
        // startLocating, which shows the bar; the observers are registered before the loads at the
        // end.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setStatusBarColor2(this, 0, 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Initialised here because checkEnvironment in onResume uses this detector.
        SecurityDetector.getInstance().init(this);

        TextView textView = findViewById(R.id.tv_app_version);
        textView.setText(String.format("v%s", "0.1.124"));

        mapView = findViewById(R.id.map);
        // The map view needs the activity lifecycle passed on: onCreate here, then onResume,
        // onPause and onDestroy in the matching callbacks.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        UiSettings mUiSettings;//定义一个UiSettings对象
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setScaleControlsEnabled(true);
        mUiSettings.setLogoPosition(0);
        typeSpinner = findViewById(R.id.sp_type);
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, itemList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(spinnerAdapter);
        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        detailAdapter = new SignInDetailListAdapter(this, detailList);
        recyclerView.setAdapter(detailAdapter);
        // Clicking a record starts a sign-out (type 2) for it, with the record's ident used as
        // placeId.
        detailAdapter.setEditable(true);
        detailAdapter.setListener(new SignInDetailListAdapter.OnClickListener() {
            @Override
            public void onItemClick(String ident) {
                signType = "2";
                placeId = ident;
                // Clearing recordId lets submitSign start a new check for this sign-out.
                recordId = null;
                startLocating();
            }
        });

        loadingBar = findViewById(R.id.loading_pbar);
        findViewById(R.id.tv_sign_in_menu2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSign();
            }
        });
        findViewById(R.id.btn_sign_in_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignInActivity.this, SignInDetailActivity.class));
            }
        });
        // 地图点打开签到
        findViewById(R.id.btn_sign_in_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignInActivity.this, MapSignInActivity.class));
            }
        });


        // 检查GPS与定位权限
        checkLocationSetup();

        viewModel = new ViewModelProvider(this).get(SignInViewModel.class);
        viewModel.getAcquireResult().observe(this, resp -> onAcquireResult(resp));
        viewModel.getSignCheckResult().observe(this, resp -> onRefreshResult(resp));
        viewModel.getSignLocationResult().observe(this, resp -> onSignResult(resp));
        viewModel.getSignDetailsList().observe(this, items -> onDetailsLoaded(items));
        viewModel.getLocationTypes().observe(this, resp -> onItemsLoaded(resp));
        viewModel.getFaceConfig().observe(this, new Observer<Resp<FaceConfigBean>>() {
            @Override
            public void onChanged(Resp<FaceConfigBean> faceConfigBeanResp) {
                // Stores the face type under "faceTypeJX" for routeToFaceDetect, along with the
                // pass score. Any exception, such as null data, is swallowed, and the values
                // stored earlier stay.
                if (faceConfigBeanResp.success) {
                    try{
                        SpUtils.getInstance().putString("faceTypeJX", faceConfigBeanResp.data.faceType);
                        SpUtils.getInstance().putValue("androidPassFaceScore", faceConfigBeanResp.data.androidPassFaceScore);
                    }catch (Exception e){

                    }
                }
            }
        });
        // The recognize result is the last server step and decides whether a face check is needed.
        viewModel.getRecognizeResult().observe(this, resp -> routeToFaceDetect(resp));
        viewModel.loadLocationTypes();
        viewModel.loadFaceConfig();
        // Goes through the dateRequested guard, so the call on first resume adds no second request
        // while this one is pending.
        requestSignDate();
        startLocating();           // 获取定位信息
    }

    @Override
    protected void onDestroy() {
        // Background tracking is stopped when the screen is destroyed; only dialogs that are
        // currently showing get dismissed and cleared.
        super.onDestroy();
        if (isServiceRunning(MyService.class.getName())) {
            stopService(new Intent(this, MyService.class));
        }
        if (locationSuccessListener != null)
            MyTinkerApp.getInstance().removeLocationListener(locationSuccessListener);
        // 清理模拟GPS弹窗
        if (mockLocationDialog != null && mockLocationDialog.isShowing()) {
            mockLocationDialog.dismiss();
            mockLocationDialog = null;
        }


        // 清理虚拟定位软件警告弹窗
        if (fakeLocationDialog != null && fakeLocationDialog.isShowing()) {
            fakeLocationDialog.dismiss();
            fakeLocationDialog = null;
        }

        // 清理Hook警告弹窗
        if (hookDialog != null && hookDialog.isShowing()) {
            hookDialog.dismiss();
            hookDialog = null;
        }

        // 清理分身/多开警告弹窗
        if (cloneDialog != null && cloneDialog.isShowing()) {
            cloneDialog.dismiss();
            cloneDialog = null;
        }
        // Ends the map view lifecycle after the listener and dialogs are released.
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops the app-wide locating while the screen is hidden; after the first resume it
        // restarts only through a sign action or a list click.
        MyTinkerApp.getInstance().stopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume repeats onCreate's load and locating; the dateRequested guard and the
        // remove-then-post of the timeout keep both from doubling up.
        if (firstResume) {
            firstResume = false;
            requestSignDate();
            startLocating();
        }
        mapView.onResume();
        // 重新检查安全环境
        checkEnvironment();
    }

    /**
     * 申请定位权限
     */
    public void showLocationPermissionDialog() {
        // Shows two dialogs: a full-width explanation anchored at the top, and a confirm dialog
        // whose button requests fine and coarse location. Both are created once and reused, and
        // each is shown only if it is not already visible.
        if (permissionDialog == null) {
            View permissionView = View.inflate(this, R.layout.dialog_permissions_message, null);
            ((TextView) permissionView.findViewById(R.id.tv_message)).setText("用于获取您的所在位置信息，用于保存打卡地点。");
            permissionDialog = new AlertDialog.Builder(this, R.style.MyDialogStyle)
                    .setView(permissionView)
                    .setCancelable(true)
                    .create();
        }
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
            Window window = permissionDialog.getWindow();
            // The window is adjusted after show: input-method focus flag cleared, top gravity,
            // full width and content height.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        if (locationPermissionDialog == null) {
            locationPermissionDialog = new AlertDialog.Builder(this).setTitle("请允许App使用定位权限").setMessage("用于查询当前定位信息用于保存签到地点").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // 申请定位权限
                    locationPermissionLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                }
            }).create();
        }
        if (!locationPermissionDialog.isShowing()) {
            locationPermissionDialog.show();
        }
    }

    /**
     * The message follows signType at the moment the result arrives; a success reloads today's
     * list, which then decides whether the background service runs.
     */
    private void onSignResult(BaseResp resp) {
        if (resp.success) {
            ToastUtils.show("1".equals(signType) ? "签到成功" : "签退成功");
            requestSignDate();
        } else {
            ToastUtils.showMessage(resp.message);
        }
    }

    /**
     * Second step of the chain: success moves on to repeatRecognize, whose result reaches
     * routeToFaceDetect.
     */
    private void onAcquireResult(BaseResp resp) {
        if (resp.success) {
            viewModel.repeatRecognize();
        } else {
            ToastUtils.showMessage(resp.message);
        }
    }

    /**
     * First step after signCheck. A failure at any step only shows the message; recordId stays
     * set, so further fixes do not resubmit until a new sign action clears it.
     */
    private void onRefreshResult(BaseResp resp) {
        if (resp.success) {
            viewModel.acquireLocation();
        } else {
            ToastUtils.showMessage(resp.message);
        }
    }


    private void onItemsLoaded(final Resp<List<Item>> resp) {
        // A null response is ignored. An empty list leaves the spinner without a selection, so
        // type-1 signs stop at the place-type checks.
        if (resp != null) {
            itemList.clear();
            if (resp.data.size() > 0) {
                itemList.addAll(resp.data);
            }
            spinnerAdapter.notifyDataSetChanged();
        }
    }

    private void routeToFaceDetect(final Resp<String> resp) {
        // "1" means the face step is skipped and the sign is sent at once.
        if ("1".equals(resp.data)) {
            Item itemTemp =(Item) typeSpinner.getSelectedItem();
            if("1".equals(signType)&&itemTemp==null){
                Toast.makeText(SignInActivity.this, "请先选择场地类型", Toast.LENGTH_SHORT).show();
                return;
            }
            viewModel.signLocation("1".equals(signType)?itemTemp.code:null,signType, placeId, recordId, null, longitude + "", latitude + "");
        } else {

            // Prefers the face type stored from the face config and falls back to the value stored
            // under "faceType".
            String faceType = SpUtils.getInstance().getStringOrDefault("faceTypeJX", SpUtils.getInstance().getString("faceType"));
            if ("live".equals(faceType)) {
                LRouter.build("/2h/faceDetectTest2", null).withActivityLaunch(faceDetectLauncher).navigation(SignInActivity.this, null);
            } else {
                // Both native libraries must load. An UnsatisfiedLinkError from either sends the
                // user to the other face screen; both of these routes pass recordId as "id",
                // unlike the live route.
                try {
                    System.loadLibrary("engine");
                    System.loadLibrary("opencv_java4");
                    LRouter.build("/2h/signInFaceDetect3", null).withString("id", recordId).withActivityLaunch(faceDetectLauncher).navigation(SignInActivity.this, null);
                } catch (UnsatisfiedLinkError e) {
                    LRouter.build("/2h/signInFaceDetect2", null).withString("id", recordId).withActivityLaunch(faceDetectLauncher).navigation(SignInActivity.this, null);
                }
            }
        }
    }

    private void onDetailsLoaded(List<SignDetailsBean> items) {
        // Cleared first so the next requestSignDate call can send a request. Null items keep the
        // previous list, and the service decision below still runs on that list.
        dateRequested = false;
        if (items != null) {
            detailList.clear();
            detailList.addAll(items);
            detailAdapter.notifyDataSetChanged();
        }
        // 首条签到记录没有签退时间时，开启后台定位服务
        if (!detailList.isEmpty() && (detailList.get(0).signOutTime == null || detailList.get(0).signOutTime.isEmpty())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29, background location is a separate grant. Without it the request is
                // made once and the method returns; the service then starts from
                // backgroundPermissionLauncher if the user grants it.
                if (ContextCompat.checkSelfPermission(SignInActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // 避免重复请求后台定位权限
                    if (!backgroundPermissionRequested) {
                        backgroundPermissionRequested = true;
                        backgroundPermissionLauncher.launch(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION});
                    }
                    return;
                }
                startLocationService(new Intent(this, MyService.class));
            } else {
                startLocationService(new Intent(this, MyService.class));
            }
        } else {
            // With no open record, the service flag is cleared and the service stopped, even if it
            // was not running.
            MyService.running = false;
            stopService(new Intent(this, MyService.class));
        }
    }

    /**
     * Starts the service only when every entry is granted; a denial leaves it stopped, and the
     * flag in onDetailsLoaded prevents asking again in this instance.
     */
    private ActivityResultLauncher<String[]> backgroundPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
        boolean isAllGranted = true;
        for (Boolean v : result.values()) {
            if (!v) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            startLocationService(new Intent(this, MyService.class));
        }
        dismissPermissionDialog();
    });

    private void onFirstSignConfirmed(DialogInterface dialog, int which) {
        // Storing false first makes the nested startSign call skip the confirmation and continue
        // to locating.
        SpUtils.getInstance().putBoolean("isFirstSign", false);
        startSign();
    }

    private void checkEnvironment() {
        // The first flag set, in the order hook, clone, mock-permission apps, mock-location apps,
        // mock app, developer mode, picks the dialog. When the result is safe, or when nothing is
        // flagged, a second check for a su binary or a clone environment shows an exit dialog that
        // cannot be dismissed.
        SecurityDetector.SecurityCheckResult result = SecurityDetector.getInstance().runAllChecks();
        if (result.safe) {
            // 第二层：兜底检测（分身独立校验）
            if (SecurityDetector.hasSuBinary()
                    || SecurityDetector.getInstance().isCloneEnvironment(this)) {
                StringBuffer message = new StringBuffer();
                message.append("请勿使用分身、多开、虚拟定位、ROOT工具");
                // Names the suspicious package only when the detector has recorded one.
                if (SecurityDetector.getInstance().suspiciousPackage != null) {
                    message.append("\n目标软件：" + SecurityDetector.getInstance().suspiciousPackage);
                }
                new AlertDialog.Builder(this)
                        .setTitle("环境异常")
                        .setMessage(message.toString())
                        .setCancelable(false)
                        .setPositiveButton("退出", (dialog, which) -> {
                            // Kills this process, and System.exit follows as a second way out.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        })
                        .show();
            }
            return;

        } else if (result.hookDetected) {
            showHookWarning(result.hookApps);
        } else if (result.cloneDetected) {
            showCloneWarning(result.cloneApps);
        } else if (result.permissionAppDetected) {
            showMockPermissionWarning(result.permissionApps);
        } else if (result.mockLocationDetected) {
            showFakeLocationWarning(result.mockLocationApps);
        } else if (result.mockAppDetected) {
            showMockLocationEnabledWarning();
        } else if (result.developerMode) {
            showDeveloperModeWarning();
        } else {
            // 第二层：兜底检测（分身独立校验）
            if (SecurityDetector.hasSuBinary()
                    || SecurityDetector.getInstance().isCloneEnvironment(this)) {
                StringBuffer message = new StringBuffer();
                message.append("请勿使用分身、多开、虚拟定位、ROOT工具");
                if (SecurityDetector.getInstance().suspiciousPackage != null) {
                    message.append("\n目标软件：" + SecurityDetector.getInstance().suspiciousPackage);
                }

                new AlertDialog.Builder(this)
                        .setTitle("环境异常")
                        .setMessage(message.toString())
                        .setCancelable(false)
                        .setPositiveButton("退出", (dialog, which) -> {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        })
                        .show();
            }
        }
    }

    private void requestSignDate() {
        // A second call while a request is pending returns here; onDetailsLoaded clears the flag.
        if (dateRequested) return;
        dateRequested = true;
        // Formats the current time as a four-digit year, two-digit month and two-digit day joined
        // by hyphens, which selects today's records.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis());
        viewModel.loadSignDetails(null, dateStr);
    }

    /**
     * 显示分身/多开警告弹窗
     *
     * @param cloneApps 检测到的分身应用包名列表
     */
    private void showCloneWarning(List<String> cloneApps) {
        // Built once; its only button finishes the activity, then kills the process and exits with
        // status 1, so there is no way to continue.
        if (cloneDialog == null) {
            // 格式化应用列表
            StringBuilder appList = new StringBuilder();
            for (int i = 0; i < cloneApps.size(); i++) {
                appList.append(cloneApps.get(i));
                if (i < cloneApps.size() - 1) {
                    appList.append("\n");
                }
            }

            String message = "⚠️ 安全警告 ⚠️\n\n"
                    + "系统检测到您的设备存在以下安全风险：\n\n"
                    + appList.toString()
                    + "\n\n使用应用分身、虚拟机或模拟器进行打卡严重违反规定。\n"
                    + "请使用真实物理设备进行学习签到。";

            cloneDialog= new AlertDialog.Builder(this)
                    .setTitle("🚫 检测到分身/虚拟机/模拟器")
                    .setMessage(message)
                    .setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            // 强制退出应用
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(1);
                        }
                    })
                    .setCancelable(false)
                    .create();

        }
        if (!cloneDialog.isShowing()) {
            cloneDialog.show();
        }
    }

    /**
     * 显示开发者模式警告弹窗
     */
    private void showDeveloperModeWarning() {
        // Built anew on each call and kept in no field, so the isShowing guard and onDestroy
        // cleanup used by the other warnings do not apply to it.
        new AlertDialog.Builder(this)
                .setTitle("⚠️ 检测到开发者模式")
                .setMessage("系统检测到您的设备开启了开发者模式，这可能影响打卡的真实性。建议关闭开发者模式后继续使用。")
                .setPositiveButton("去关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 显示Hook框架警告弹窗
     *
     * @param hookApps 检测到的Hook框架包名列表
     */
    private void showHookWarning(List<String> hookApps) {

        // Same pattern as showCloneWarning: a cached dialog listing the packages one per line,
        // with a single button that ends the process.
        if (hookDialog == null) {
            // 格式化应用列表
            StringBuilder appList = new StringBuilder();
            for (int i = 0; i < hookApps.size(); i++) {
                appList.append(hookApps.get(i));
                if (i < hookApps.size() - 1) {
                    appList.append("\n");
                }
            }

            String message = "⚠️ 严重警告 ⚠️\n\n"
                    + "系统检测到您的设备存在以下安全风险：\n\n"
                    + appList.toString()
                    + "\n\n这表明您的设备可能已被ROOT或安装了Hook框架（如Xposed、LSPosed等），"
                    + "这严重违反了打卡规定。\n\n"
                    + "使用此类工具进行作弊将被记录\n"
                    + "请立即卸载相关软件并恢复系统完整性。";

            hookDialog = new AlertDialog.Builder(this)
                    .setTitle("🚫 检测到Hook框架")
                    .setMessage(message)
                    .setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            // 强制退出应用
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(1);
                        }
                    })
                    .setCancelable(false)
                    .create();
        }
        if (!hookDialog.isShowing()) {
            hookDialog.show();
        }
    }
}
