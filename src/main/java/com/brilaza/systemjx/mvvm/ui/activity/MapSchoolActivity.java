/*
 * Shows a school's position on a map next to the device position, shows its name, distance and
 * address, and hands off to an external navigation app. onCreate reads the school's coordinates,
 * name, address and distance from the "data" extra, which may hold either of two entity types.
 * When the application object holds a usable location, onCreate recomputes the distance from it,
 * then builds the views and the map. updateMapCamera either draws the markers and animates the
 * camera, or restarts location on the application object and redraws through its listener. The
 * fields latitude, longitude, schoolName and distance are shared by the marker, camera, label and
 * navigation code, so onCreate fills them before initView and initMap run.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.entity.SchoolBean;
import com.brilaza.systemjx.model.entity.SchoolInfo;
import com.brilaza.systemjx.mvvm.viewmodel.LoginViewModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.edu.common.model.entity.ResultMapLocationInfoBean;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图定位
 */
public class MapSchoolActivity extends AppCompatActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * Fetched from mapView in initMap; every marker and camera call below assumes initMap has
     * already run.
     */
    private AMap aMap = null;
    private String address; // 详细地址
    /**
     * latitude and longitude hold the school, which is the destination; the device position is
     * always read from the application object or from a location callback.
     */
    private double latitude;
    private double longitude; // 经度
    /**
     * onClick reads this together with regeocodeQuery's point, and sets no result while it is
     * null.
     */
    private RegeocodeAddress regeocodeAddress;
    private RegeocodeQuery regeocodeQuery;
    private AppCompatImageView locationIcon;
    private MapView mapView;

    private TextView schoolTitleView;
    private String schoolName;
    /**
     * Straight-line distance in meters. It comes from the intent for SchoolBean and is recomputed
     * in onCreate when a fix exists. It drives both the zoom level and the distance text.
     */
    private float distance;
    private TextView distanceView;
    private TextView addressView;

    private LoginViewModel loginViewModel;
    private SchoolBean schoolBean;
    private SchoolInfo schoolInfo;

    /**
     * Removes the previous device marker and adds a new one anchored at its bottom centre, so the
     * pin's tip sits on latLng. It then adds a centred label marker at the school's coordinates,
     * drawn by createMarkerIcon. Only the device marker is kept in the marker field; label markers
     * are not tracked.
     */
    private void showLocationMarker(LatLng latLng) {
        Projection projection = aMap.getProjection();
        if (projection != null) {
            projection.toScreenLocation(latLng);//获取屏幕中主图标的位置 地理坐标
            BitmapDescriptor locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_binding_point);
            if (locationIcon != null) {
                MarkerOptions markerOption = new MarkerOptions()
                        .position(latLng)
                        .icon(locationIcon)
                        .setFlat(false)
                        .anchor(0.5f, 1.0f);
                // 移除之前的定位标记
                if (marker != null) {
                    marker.remove();
                }
                marker = aMap.addMarker(markerOption);
                // The descriptor is released only after addMarker has used it.
                locationIcon.recycle();

                MarkerOptions labelOption = new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .setFlat(false)
                        .anchor(0.5f, 0.5f)
                        .icon(createMarkerIcon(schoolName));
                aMap.addMarker(labelOption);
            }
        }
    }

    /**
     * 将火星坐标系（GCJ-02）转换为百度坐标系（BD-09）
     *
     * @param lon 经度
     * @param lat 纬度
     * @return double类型数组：[经度（百度地图）, 纬度（百度地图）]
     */
    private double[] transformCoordinate(double lon, double lat) {
        // The point is handled in polar form: z is the scaled radius and theta the angle, each
        // with a small sinusoidal correction. The cartesian result is then shifted by fixed
        // offsets. Only launchNavigation's first branch uses it, and it reads index 1 as latitude
        // and index 0 as longitude.
        double xPi = 52.35987755982988;
        double z = Math.sqrt(lon * lon + lat * lat) + Math.sin(lat * xPi) * 2e-5;
        double theta = Math.atan2(lat, lon) + Math.cos(lon * xPi) * 3e-6;

        return new double[]{Math.cos(theta) * z + 0.0065, z * Math.sin(theta) + 0.006};
    }

    /**
     * 有定位时显示标记并移动镜头，否则请求定位，定位后再刷新
     */
    private void updateMapCamera() {
        // No-fix test: the application latitude's string form equals "4.9E-324", or its value is
        // zero or below. The same test appears in onCreate and onDestroy.
        if ("4.9E-324".equals("" + MyTinkerApp.getInstance().latitude) || MyTinkerApp.getInstance().latitude <= 0.0) {
            // Location is stopped before the listener is swapped and restarted, so a fresh request
            // begins. When the application invokes the listener, refreshMap re-enters this method
            // and runs the else branch if a fix now exists.
            MyTinkerApp.getInstance().stopLocation();
            MyTinkerApp.getInstance().setOnLocationListener(() -> {
                refreshMap();
            });
            MyTinkerApp.getInstance().startLocation();
        } else {
            showLocationMarker(new LatLng(MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude));
            // 动画效果缩放到合适级别
            aMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(
                                    new LatLng((MyTinkerApp.getInstance().latitude + latitude) / 2, (MyTinkerApp.getInstance().longitude + longitude) / 2),
                                    getZoomLevel(((int) distance) / 5),  // 利用距离计算缩放级别
                                    0, 0)
                    ),
                    300, // 动画时间
                    null // 动画结束回调
            );
        }
    }

    private void navigate() {
        launchNavigation();
    }

    /**
     * Only activities with a launcher entry are checked, so a package without one reports false.
     * Names are compared ignoring case, and an empty query result gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, PackageManager.MATCH_ALL);
        for (int i = 0, n = resolveInfos.size(); i < n; i++) {
            if (resolveInfos.get(i).activityInfo.applicationInfo.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void refreshMap() {
        updateMapCamera();
    }

    private BaseQuickAdapter<PoiItem, BaseViewHolder> poiAdapter;

    /**
     * Observer for the view model's location LiveData; a null value is ignored. Otherwise the
     * adapter's data is replaced with a one-item list built from the result. That item uses the
     * county code as id, the location as point, the address component as title and the formatted
     * address as snippet.
     */
    private void updatePoiList(ResultMapLocationInfoBean poiItem) {
        if (poiItem != null) {
            // 页面顶部搜索成功的选项
            List<PoiItem> localPois = new ArrayList<>();
            PoiItem currentItem = new PoiItem(
                    poiItem.result.addressComponent.county_code, // id
                    new LatLonPoint(
                            poiItem.result.location.lat,
                            poiItem.result.location.lon
                    ),
                    poiItem.result.addressComponent.address, //title
                    poiItem.result.formatted_address // address
            );
            localPois.add(0, currentItem); // 将当前选项添加到列表顶部
            poiAdapter.setNewData(localPois);
        }
    }

    /**
     * Current device-position marker; showLocationMarker removes it before adding a new one, so at
     * most one exists.
     */
    private Marker marker;

    /**
     * Tries the first map package with converted coordinates, then the second package with the
     * school's raw coordinates. If neither is installed, it shows a toast and opens the store page
     * of the second package. Both URIs name the destination endPointName.
     */
    private void launchNavigation() {
        String endPointName = "我的目的地";
        // The converted pair is used only by the first branch.
        double[] highPrecisionCoordinate = transformCoordinate(longitude, latitude);
        if (isPackageInstalled(this, "com.baidu.BaiduMap")) {
            // 百度导航启动参数
            try {
                Intent intent = Intent.getIntent("intent://map/direction?destination=latlng:" + highPrecisionCoordinate[1] + "," + highPrecisionCoordinate[0] + "|name:" + endPointName + "&mode=driving#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                startActivity(intent);
            } catch (URISyntaxException e) {
                // 忽略
            }
        } else if (isPackageInstalled(this, "com.autonavi.minimap")) {
            // 高德地图启动参数
            try {
                Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=示例应用&poiname=" + endPointName + "&lat=" + latitude + "&lon=" + longitude + "&dev=0");
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            // Store details page for the same package that the second branch checks.
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent gotoMap = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(gotoMap);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the tvLocation view is handled. It returns the address and coordinates as result
        // extras, then closes the screen.
        if (v.getId() == R.id.tvLocation) {
            if (regeocodeAddress != null) {
                Intent intent = new Intent();
                intent.putExtra("address", regeocodeAddress.getFormatAddress());
                intent.putExtra("latitude", regeocodeQuery.getPoint().getLatitude());
                intent.putExtra("longitude", regeocodeQuery.getPoint().getLongitude());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_school);
        Intent intent = getIntent();
        // When the extra is neither type or is absent, the coordinates stay 0 and the name and
        // address stay null. SchoolInfo supplies no distance, so it stays 0 unless the next step
        // recomputes it.
        Serializable dataInfo = intent.getSerializableExtra("data");
        if (dataInfo instanceof SchoolBean) {
            schoolBean = (SchoolBean) dataInfo;
            latitude = schoolBean.latitude;
            longitude = schoolBean.longitude;
            schoolName = schoolBean.orgName;
            distance = schoolBean.distance;
            address = schoolBean.address;
        } else if (dataInfo instanceof SchoolInfo) {
            schoolInfo = (SchoolInfo) dataInfo;
            latitude = schoolInfo.latitude;
            longitude = schoolInfo.longitude;
            schoolName = schoolInfo.orgName;
            address = schoolInfo.address;
        }
        // The distance is recomputed only when the app-wide fix passes the no-fix test and both
        // school coordinates are non-zero. calculateLineDistance returns meters along a straight
        // line.
        if (!"4.9E-324".equals("" + MyTinkerApp.getInstance().latitude) && (MyTinkerApp.getInstance().latitude > 0) && (latitude != 0 && longitude != 0)) {
            distance = AMapUtils.calculateLineDistance(new LatLng(MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude), new LatLng(latitude, longitude));
        }
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        mapView = findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);
        initView();
        initMap();
        // The observer is bound to this activity's lifecycle, so updatePoiList runs only while it
        // is active.
        loginViewModel.getLocationLiveData().observe(this, this::updatePoiList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a fix, updateMapCamera's listener and location request are still pending.
        if ("4.9E-324".equals("" + MyTinkerApp.getInstance().latitude) || MyTinkerApp.getInstance().latitude <= 0.0) {
            MyTinkerApp.getInstance().setOnLocationListener(null);
            MyTinkerApp.getInstance().stopLocation();
        }
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            if (location.getErrorCode() == 0) {
                moveCameraToLocation(location);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Maps meters to a zoom level: the larger the distance, the smaller the level. Each band's
     * upper bound is inclusive. The caller passes distance divided by 5, so a 600 m distance
     * arrives as 120, which is at most 200 and gives 15.
     */
    private int getZoomLevel(int distanceInMeters) {
        if (distanceInMeters <= 10) {
            return 19; // 非常近的距离，显示非常详细的细节
        } else if (distanceInMeters <= 25) {
            return 18;
        } else if (distanceInMeters <= 50) {
            return 17; // 很近的距离，显示建筑物和街道细节
        } else if (distanceInMeters <= 100) {
            return 16;
        } else if (distanceInMeters <= 200) {
            return 15; // 适中的距离，显示街道和建筑物的细节
        } else if (distanceInMeters <= 500) {
            return 14;
        } else if (distanceInMeters <= 1000) {
            return 13; // 较远的距离，显示更广的区域和主要建筑物
        } else if (distanceInMeters <= 2000) {
            return 12;
        } else if (distanceInMeters <= 5000) {
            return 11; // 很远的距离，显示区域和主要道路
        } else if (distanceInMeters <= 10000) {
            return 10;
        } else if (distanceInMeters <= 20000) {
            return 9; // 更远的距离，显示城镇和主要道路
        } else if (distanceInMeters <= 30000) {
            return 8;
        } else if (distanceInMeters <= 50000) {
            return 7; // 远距离，显示省份和城市级别
        } else if (distanceInMeters <= 100000) {
            return 6;
        } else if (distanceInMeters <= 200000) {
            return 5; // 非常远的距离，显示国家和地区
        } else if (distanceInMeters <= 500000) {
            return 4;
        } else if (distanceInMeters <= 1000000) {
            return 3; // 超远的距离，显示全世界
        } else if (distanceInMeters > 1000000) {
            return 2; // 太空距离，显示整个地球
        } else {
            return 20; // 默认值
        }
    }

    private void moveCameraToLocation(AMapLocation location) {
        // Same drawing and camera move as updateMapCamera's else branch, but centred between the
        // given location and the school.
        showLocationMarker(new LatLng(location.getLatitude(), location.getLongitude()));
        // 动画效果缩放到合适级别
        aMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(
                                new LatLng((location.getLatitude() + latitude) / 2, (location.getLongitude() + longitude) / 2),
                                getZoomLevel(((int) distance) / 5),  // 利用距离计算缩放级别
                                0, 0)
                ),
                300, // 动画时间
                null // 动画结束回调
        );
    }

    public BitmapDescriptor createMarkerIcon(String schoolName) {
        // 加载自定义布局
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent; the resulting view is turned into a bitmap descriptor for the
        // label marker.
        View customMarkerView = inflater.inflate(R.layout.test, null);
        // 设置学校名字
        TextView customMarker = customMarkerView.findViewById(R.id.tv_name);
        customMarker.setText(schoolName);

        // 将自定义布局转换为 BitmapDescriptor
        return BitmapDescriptorFactory.fromView(customMarkerView);
    }

    /**
     * Takes the map only once, starts at zoom 15 with zoom buttons hidden and the scale bar shown,
     * then calls updateMapCamera. That call's animation can replace the initial zoom.
     */
    protected void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);// 设置 LOGO 位置

        updateMapCamera();
    }

    /**
     * Reads schoolName, distance and address, so onCreate must fill them first. The iv_location
     * view is hidden, and btn_go starts navigation.
     */
    protected void initView() {
        locationIcon = findViewById(R.id.iv_location);
        locationIcon.setVisibility(View.GONE);
        schoolTitleView = findViewById(R.id.tv_school_title);

        distanceView = findViewById(R.id.tv_school_distance);
        addressView = findViewById(R.id.tv_school_address);
        View go = findViewById(R.id.btn_go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate();
            }
        });
        schoolTitleView.setText(schoolName);
        // Values above 1000 m show kilometres, e.g. 2500 shows 距您2.5公里. Any value up to 1000,
        // including 0, shows the fixed one-kilometre text.
        if(distance>1000){
            distanceView.setText("距您" + distance/1000 + "公里");

        }else {
            distanceView.setText("距您1公里");

        }
        addressView.setText(address);
    }
}
