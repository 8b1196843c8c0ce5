/*
 * Lets the user pick a location on a map and returns it to the caller. The camera starts at the
 * app-wide fix held by MyTinkerApp, or waits for a fix requested there. Each time the camera
 * stops, its center goes to LoginViewModel.reportLocation, and the geocoded result posted to
 * getLocationLiveData becomes the only entry of the address list. Tapping that entry or the
 * location text returns address, latitude and longitude with RESULT_OK and closes the screen.
 * MapView lifecycle calls are forwarded from the activity's own.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.mvvm.viewmodel.LoginViewModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.edu.common.model.entity.ResultMapLocationInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置地图界面
 */

public class MapActivity extends AppCompatActivity implements View.OnClickListener, AMapLocationListener {

    private TextView locationText;
    private MapView mapView;
    /**
     * Fetched once from mapView in initMap and reused by every camera move.
     */
    private AMap aMap = null;

    private RecyclerView resultList;
    private AppCompatImageView locationIcon;
    private BaseQuickAdapter<PoiItem, BaseViewHolder> addressAdapter;// 地址列表适配器

    private LoginViewModel viewModel;

    /**
     * With no fix yet, any running request is stopped, onLocationReady is registered and a new
     * request starts. When the fix arrives, that callback runs this method again, which then takes
     * the else branch and moves the camera.
     */
    private void startLocation() {
        // "4.9E-324" 即 Double.MIN_VALUE，表示尚未取得定位
        String lat = MyTinkerApp.getInstance().latitude + "";
        if ("4.9E-324".equals(lat) || MyTinkerApp.getInstance().latitude <= 0) {
            MyTinkerApp.getInstance().stopLocation();

            MyTinkerApp.getInstance().setOnLocationListener(() -> onLocationReady());
            MyTinkerApp.getInstance().startLocation();
        } else {


            moveCameraTo(MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude);
        }
    }

    private void onLocationReady() {
        startLocation();
    }


    /**
     * Replaces the list with one entry. The entry uses the county code as id, the geocoded
     * coordinates, the address component as title and formatted_address as snippet; the snippet is
     * what gets returned as "address".
     */
    private void showAddressList(ResultMapLocationInfoBean bean) {
        if (bean != null) {
            List<PoiItem> poiItemList = new ArrayList<PoiItem>();
            poiItemList.add(0, new PoiItem(bean.result.addressComponent.county_code, new LatLonPoint(bean.result.location.lat, bean.result.location.lon), bean.result.addressComponent.address, bean.result.formatted_address));
            addressAdapter.setNewData(poiItemList);
        }

    }

    private void moveCameraTo(double latitude, double longitude) {
        // Centers on the point at zoom 15 with no tilt or bearing, animated over 300 ms.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 15f, 0, 0));
        aMap.animateCamera(cameraUpdate, 300L, null);
    }

    /**
     * Must run after mapView.onCreate and after viewModel is set, because the camera listener
     * below calls reportLocation.
     */
    protected void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        UiSettings uiSettings = aMap.getUiSettings();// 获取UiSettings类对象
        uiSettings.setZoomControlsEnabled(false);// 通过UiSettings类对象设置地图默认缩放按钮是否显示
        uiSettings.setScaleControlsEnabled(true);// 控制比例尺控件是否显示
        uiSettings.setLogoPosition(0);
        // Runs after aMap is assigned, since the else branch of startLocation moves the camera
        // right away.
        startLocation();
        // 监控地图变化
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                LatLng ll = cameraPosition.target;
                // Every finished pan or zoom reports the new center. The geocoded answer comes
                // back through getLocationLiveData and replaces the address list.
                viewModel.reportLocation(ll.latitude, ll.longitude);
            }
        });
    }

    /**
     * 定位按钮
     */
    protected void initLocationButton() {
        locationText = findViewById(R.id.tvLocation);
        locationText.setOnClickListener(this);
    }

    protected void initView() {
        resultList = findViewById(R.id.rv);
        locationIcon = findViewById(R.id.iv_location);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        addressAdapter = new BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_maplocation_msg) {
            @Override
            protected void convert(BaseViewHolder viewHolder, PoiItem item) {
                viewHolder.setText(R.id.tvTitle, item.getTitle());
                viewHolder.setText(R.id.tvContent, item.getSnippet());
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("address", item.getSnippet());
                        intent.putExtra("latitude", item.getLatLonPoint().getLatitude());
                        intent.putExtra("longitude", item.getLatLonPoint().getLongitude());
                        // The caller reads "address", "latitude" and "longitude".
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        };
        resultList.setAdapter(addressAdapter);
    }

    @Override
    public void onClick(View view) {
        // A result is returned only once the address list holds the geocoded map center.
        if (view.getId() == R.id.tvLocation && !addressAdapter.getData().isEmpty()) {
            PoiItem item = addressAdapter.getData().get(0);
            Intent intent = new Intent();
            intent.putExtra("address", item.getSnippet());
            intent.putExtra("latitude", item.getLatLonPoint().getLatitude());
            intent.putExtra("longitude", item.getLatLonPoint().getLongitude());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Created before initMap so the camera listener never sees a null view model.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        mapView = findViewById(R.id.map);
        // The MapView must receive onCreate before getMap is used in initMap.
        mapView.onCreate(savedInstanceState);
        initView();
        initLocationButton();
        initMap();
        viewModel.getLocationLiveData().observe(this, bean -> showAddressList(bean));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a fix, startLocation's listener and location request are still pending.
        if ("4.9E-324".equals(MyTinkerApp.getInstance().latitude + "") || MyTinkerApp.getInstance().latitude <= 0) {
            MyTinkerApp.getInstance().setOnLocationListener(null);
            MyTinkerApp.getInstance().stopLocation();
        }
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 marks a successful fix; any other result leaves the camera where it is.
            if (aMapLocation.getErrorCode() == 0) {
                // 移动地图
                moveCameraTo(aMapLocation.getLatitude(), aMapLocation.getLongitude());

            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView save its own state into the same bundle that onCreate later passes back
        // to it.
        mapView.onSaveInstanceState(outState);
    }
}
