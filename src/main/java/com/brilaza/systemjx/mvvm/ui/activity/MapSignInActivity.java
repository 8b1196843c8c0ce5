/*
 * Shows nearby sign-in points of a chosen type as map markers and a list, with one current point
 * shown by address label, distance and fence polygon, and hands navigation to an external map app.
 * onCreate builds the views and map, then asks the view model for types; once they arrive,
 * initLocation either waits for a position from the app singleton or requests page 1. On a reload
 * onSignListLoaded moves the first point out of the adapter into currentSign, and refreshMarkers
 * redraws all overlays from adapter data plus currentSign. mode and pendingIndex carry paging and
 * list-slot state across these callbacks.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.model.entity.MapSignInBean;
import com.brilaza.systemjx.mvvm.viewmodel.MapSignInViewModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import utils.ToastUtils;

public class MapSignInActivity extends AppCompatActivity implements View.OnClickListener, AMapLocationListener {
    // 地图相关
    private AMap aMap = null;
    /**
     * Map view whose lifecycle is forwarded from each lifecycle override below; aMap is taken from
     * it once in initMap and must exist before refreshMarkers or any camera move runs.
     */
    private MapView mapView;

    // 签到数据
    private MapSignInViewModel viewModel;
    /**
     * Holds the listed points without currentSign; refreshMarkers reads this list for the plain
     * markers, so changes here show on the map only after refreshMarkers runs.
     */
    private BaseQuickAdapter<MapSignInBean, BaseViewHolder> adapter;
    /**
     * While set, this point is kept out of the adapter data and drawn with the labelled marker and
     * fence; a row tap puts it back at pendingIndex and takes the tapped point out.
     */
    private MapSignInBean currentSign; // 当前签到点
    /**
     * Set to 1 by initLocation and spinner selection, sent as the page argument by requestSign,
     * and incremented after every non-null list result, so a reload sends 1 and the following
     * load-mores send 2, 3 and so on.
     */
    private int mode = 0; // 请求页码，1 表示重新加载列表，每次加载后递增
    /**
     * Stays -1 until a reload returns at least one point; afterwards it is the adapter index where
     * currentSign is reinserted when another row is tapped.
     */
    private int pendingIndex = -1; // 待处理签到点索引

    // 围栏相关
    private ArrayList<LatLng> fencePoints = new ArrayList<>();
    /**
     * Backing list of typeAdapter, so clearing and refilling it in onItemsLoaded followed by
     * notifyDataSetChanged updates the spinner in place.
     */
    private ArrayList<Item> items = new ArrayList<>();

    // 位置选择相关
    private RegeocodeQuery regeocodeQuery;
    /**
     * onClick returns a location result only while this is non-null; the coordinates then come
     * from regeocodeQuery's point.
     */
    private RegeocodeAddress regeocodeAddress;

    // UI 组件
    private RecyclerView recyclerView;
    private Spinner typeSpinner;
    private ArrayAdapter<Item> typeAdapter;
    private AppCompatImageView locationImage;
    private TextView locationText;
    private SmartRefreshLayout refreshLayout;

    /**
     * 高德坐标系(gcj-02) 转为 百度坐标系(bd-09)
     */
    private double[] gd2bd(double lng, double lat) {
        // Works in polar form: z is the radius and theta the angle of (lng, lat), each nudged by a
        // small sine or cosine term, then the point is rebuilt and fixed offsets are added. The
        // result is {lng, lat}, the same order as the arguments.
        double z = Math.sqrt(lng * lng + lat * lat) + Math.sin(lat * 52.35987755982988) * 0.00002;
        double theta = Math.atan2(lat, lng) + Math.cos(lng * 52.35987755982988) * 0.000003;
        double bdLng = Math.cos(theta) * z + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new double[]{bdLng, bdLat};
    }

    /**
     * A latitude whose string form equals the literal, or that is zero or below, counts as no
     * position; location is then restarted with onLocationReady as listener, and that callback
     * calls this method again, so the check repeats on each callback until a usable latitude is
     * stored. With a position, mode is reset to 1 so the response replaces the list, and the
     * camera centres on the stored coordinates.
     */
    private void initLocation() {
        // 经纬度无效时重新定位
        if ("4.9E-324".equals(MyTinkerApp.getInstance().latitude + "") || MyTinkerApp.getInstance().latitude <= 0) {
            // 定位完成后再次初始化
            MyTinkerApp.getInstance().stopLocation();
            MyTinkerApp.getInstance().setOnLocationListener(this::onLocationReady);
            MyTinkerApp.getInstance().startLocation();
        } else {
            // 如果经纬度正常，请求签到点列表
            mode = 1;
            requestSign();
            moveCameraTo(MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude);
        }
    }

    /**
     * Redraws from scratch: clear() wipes every overlay, the previous fence polygon included, so
     * the plain markers, the labelled current marker and the fence are all added again in that
     * order.
     */
    private void refreshMarkers() {
        // 清除已有标记
        aMap.clear();
        // 重新标记所有签到点
        for (MapSignInBean sign : adapter.getData()) {
            aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(sign.latitude, sign.longitude))
                    .setFlat(false)
                    .anchor(0.5f, 0.5f)
                    .icon(createDefaultMarkerIcon()));
        }
        if (currentSign != null) {
            // 标记地址
            aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(currentSign.latitude, currentSign.longitude))
                    .setFlat(false)
                    .anchor(0.5f, 0.5f)
                    .icon(createAddressMarkerIcon(currentSign.address)));
        }
        drawSignFence();
    }

    /**
     * signRadius is read as "lng,lat" pairs split by semicolons; for example
     * "120.1,30.2;120.3,30.4" gives LatLng(30.2, 120.1) and LatLng(30.4, 120.3). Pairs without a
     * comma are skipped, a non-numeric part throws NumberFormatException, and with no current
     * point or empty text the polygon is still added with no vertices.
     */
    private void drawSignFence() {
        fencePoints.clear();
        if (currentSign != null && currentSign.signRadius != null && currentSign.signRadius.length() > 0) {
            String[] points = currentSign.signRadius.split(";");
            if (points.length > 0) {
                for (String point : points) {
                    String[] latlng = point.split(",");
                    if (latlng.length > 1) {
                        // The first part is longitude and the second latitude, so they are swapped
                        // into LatLng's (lat, lng) order.
                        fencePoints.add(new LatLng(Double.parseDouble(latlng[1]), Double.parseDouble(latlng[0])));
                    }
                }
            }
        }

        // 绘制签到围栏
        aMap.addPolygon(new PolygonOptions()
                .addAll(fencePoints)
                .fillColor(Color.TRANSPARENT)
                .strokeColor(Color.BLUE)
                .strokeWidth(5));
    }

    /**
     * Distance is the straight-line metres from the app's stored position to currentSign; above
     * 1000 it is divided by 1000 and shown as kilometres, e.g. 2500 gives 距您2.5公里, otherwise raw
     * metres such as 距您850.5米. The btn_go listener is replaced on each call and reads currentSign
     * when clicked, so it targets whichever point is current at that moment. Nothing happens when
     * currentSign is null.
     */
    private void updateSignInfo() {
        if (currentSign != null) {
            // 展示签到信息
            ((TextView) findViewById(R.id.tvTitle)).setText(currentSign.address);
            float distance = AMapUtils.calculateLineDistance(new LatLng(MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude),
                    new LatLng(currentSign.latitude, currentSign.longitude));
            if (distance > 1000) {
                ((TextView) findViewById(R.id.tvContent)).setText("距您" + distance / 1000 + "公里");
            } else {
                ((TextView) findViewById(R.id.tvContent)).setText("距您" + distance + "米");
            }
            (findViewById(R.id.btn_go)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNavigation(currentSign.latitude, currentSign.longitude);
                }
            });
            // 移动摄像头
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(currentSign.latitude, currentSign.longitude),
                    15, 0, 0)), 300, null);
        }
    }

    /**
     * Lists activities handling MAIN with the LAUNCHER category and returns true at the first
     * whose package name matches ignoring case; an app with no launcher entry is reported as not
     * installed.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        // 检查应用是否已安装
        List<ResolveInfo> packageInfo;
        Intent mapAppIntent = new Intent(Intent.ACTION_MAIN, null);
        mapAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        packageInfo = context.getPackageManager().queryIntentActivities(mapAppIntent, PackageManager.MATCH_ALL);

        for (int i = 0; i < packageInfo.size(); i++) {
            if (packageInfo.get(i).activityInfo.applicationInfo.packageName.equalsIgnoreCase(packagename))
                return true;
        }
        return false;
    }

    // ==================================================================================
    // 业务数据回调
    // ==================================================================================

    private void onLocationReady() {
        initLocation();
    }

    /**
     * Bound as the load-more listener; it requests the page held in mode and ends the load-more
     * indicator after a 1000 ms delay without waiting for the response.
     */
    private void onRefresh(RefreshLayout layout) {
        requestSign();
        layout.finishLoadMore(1000);
    }

    /**
     * A null list is ignored and leaves mode unchanged. On a reload (mode 1) with [A, B, C], A
     * becomes currentSign, pendingIndex becomes 0 and the adapter shows [B, C]; an empty reload
     * clears the list but keeps the old currentSign. Other pages append only points not already
     * listed and not equal to currentSign. Markers are redrawn and mode moves on by one in both
     * branches.
     */
    private void onSignListLoaded(List<MapSignInBean> signs) {
        if (signs != null) {
            if (mode == 1) {
                // 清空签到点列表，重新设置列表
                if (signs.size() > 0) {
                    pendingIndex = 0;
                    // remove(0) changes the list received from the view model, which is then
                    // passed to setNewData.
                    currentSign = signs.remove(0);
                    updateSignInfo();
                }
                adapter.setNewData(signs);
            } else {
                // 滚动加载签到点列表，去重
                for (MapSignInBean sign : signs) {
                    // Both duplicate checks rely on MapSignInBean.equals, through contains and a
                    // direct equals call.
                    if (!adapter.getData().contains(sign) && !sign.equals(currentSign)) {
                        adapter.addData(sign);
                    }
                }
            }

            // 重新标记所有签到点
            refreshMarkers();
            // 页码递增
            mode++;
        }
    }

    /**
     * On success requestSign runs with mode as it stands, so after any earlier load the answer
     * goes through the append branch of onSignListLoaded and is merged without duplicates instead
     * of replacing the list.
     */
    private void onSignResult(BaseResp resp) {
        if (resp.success) {
            ToastUtils.show("签到成功");
            // 重新获取签到点列表
            requestSign();
        } else {
            ToastUtils.show(resp.message);
        }
    }

    /**
     * Replaces the spinner's types and then runs initLocation; with an empty type list the spinner
     * has no selection and requestSign sends nothing.
     */
    private void onItemsLoaded(Resp<List<Item>> itemList) {
        if (itemList != null) {
            items.clear();
            if (itemList.data.size() > 0) {
                items.addAll(itemList.data);
            }
            typeAdapter.notifyDataSetChanged();
            initLocation();
        }
    }

    /**
     * The first installed of two package names wins: the first app gets the converted coordinates,
     * the second the original ones, and when neither is present a toast is shown and a store page
     * for the second package is opened.
     */
    private void openNavigation(double lat, double lng) {
        double[] bd = gd2bd(lng, lat);
        if (isAppInstalled(this, "com.baidu.BaiduMap")) {
            // 百度地图
            try {
                // bd[1] is latitude and bd[0] longitude because gd2bd returns {lng, lat}.
                Intent intent = Intent.getIntent("intent://map/direction?" +
                        "destination=latlng:" + bd[1] + "," + bd[0] + "|name:我的目的地" +        //终点
                        "&mode=driving" +          //导航路线方式
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                startActivity(intent); //启动调用
            } catch (URISyntaxException e) {
            }
        } else if (isAppInstalled(this, "com.autonavi.minimap")) {
            //高德地图
            try {
                Intent intent = Intent.getIntent("androidamap://navi?sourceApplication=慧医&poiname=" +
                        "我的目的地" + "&lat=" + "" +
                        lat + "&lon=" + lng + "" + "&dev=0");
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "您尚未安装高德地图", Toast.LENGTH_LONG).show();
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * With no selection, as before the types are loaded, nothing is requested; otherwise the app's
     * stored coordinates, the selected type's code and mode as page go to the view model, whose
     * list LiveData is observed by onSignListLoaded.
     */
    private void requestSign() {
        if (typeSpinner.getSelectedItem() != null) {
            // 请求签到点列表
            viewModel.queryNearLocation(MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude, ((Item) typeSpinner.getSelectedItem()).code, mode);
        }
    }

    private void moveCameraTo(double latitude, double longitude) {
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude),
                15, 0, 0)), 300, null);
    }

    /**
     * 创建默认图标
     */
    public BitmapDescriptor createDefaultMarkerIcon() {
        // A new view is inflated on each call with tv_name and v_down hidden, then rendered to a
        // bitmap; refreshMarkers calls this once per listed point on every redraw.
        View view = getLayoutInflater().inflate(R.layout.test, null);
        view.findViewById(R.id.tv_name).setVisibility(View.GONE);
        view.findViewById(R.id.v_down).setVisibility(View.GONE);
        BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromView(view);

        return bitmapDes;
    }

    /**
     * 创建地址图标
     */
    public BitmapDescriptor createAddressMarkerIcon(String address) {
        // Same layout as the default icon but with tv_name kept and showing the address; used only
        // for the current point's marker.
        View view = getLayoutInflater().inflate(R.layout.test, null);
        ((TextView) view.findViewById(R.id.tv_name)).setText(address);
        BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromView(view);

        return bitmapDes;
    }

    /**
     * Fetches aMap once, sets zoom 15 and the controls, calls initLocation, registers the marker
     * listener and draws the markers; initView must have run first, since requestSign and
     * refreshMarkers use typeSpinner and adapter.
     */
    protected void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // 地图配置
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        UiSettings uiSettings = aMap.getUiSettings();
        // 缩放按钮
        uiSettings.setZoomControlsEnabled(false);
        // 地图比例尺
        uiSettings.setScaleControlsEnabled(true);
        // logo的显示位置
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        initLocation();

        // 监听标记点击事件
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            // marker 对象被点击时回调的接口
            // 返回 true 则表示接口已响应事件，否则返回false
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only a marker placed exactly at currentSign's coordinates starts navigation;
                // returning false leaves the map's default marker-click handling in place.
                if (marker.getPosition().latitude == currentSign.latitude && marker.getPosition().longitude == currentSign.longitude) {
                    openNavigation(currentSign.latitude, currentSign.longitude);
                }
                return false;
            }
        });

        // 标记地址
        refreshMarkers();
    }

    /**
     * Clicks on tvLocation go to onClick, which finishes with a location result.
     */
    protected void initLocationView() {
        locationText = findViewById(R.id.tvLocation);
        locationText.setOnClickListener(this);
    }

    protected void initView() {
        // 分类
        typeSpinner = findViewById(R.id.sp_type);
        typeAdapter = new ArrayAdapter<Item>(this, android.R.layout.simple_spinner_item, items);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        // Choosing a type resets mode to 1, so the next response replaces both the list and the
        // current point.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mode = 1;
                requestSign();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 返回
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 签到点列表
        recyclerView = findViewById(R.id.rv);
        locationImage = findViewById(R.id.iv_location);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows its address and its distance from the app's stored position; rows at 1000
        // m or less get a fixed text rather than the metre value.
        adapter = new BaseQuickAdapter<MapSignInBean, BaseViewHolder>(R.layout.item_maplocation_msg_sign_in) {
            @Override
            protected void convert(BaseViewHolder holder, MapSignInBean sign) {
                holder.setText(R.id.tvTitle, sign.address);
                float distance = AMapUtils.calculateLineDistance(new LatLng(MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude),
                        new LatLng(sign.latitude, sign.longitude));
                if (distance > 1000) {
                    holder.setText(R.id.tvContent, "距您" + distance / 1000 + "公里");
                } else {
                    holder.setText(R.id.tvContent, "距您1公里");
                }
                ((View) holder.getView(R.id.tvTitle).getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Puts currentSign back at its slot, maps the tapped row to an index in
                        // that restored list, takes that point out as the new currentSign and
                        // keeps the row position in pendingIndex. Example: list [B, C], current A,
                        // pendingIndex 0; tapping C (row 1) gives [A, B, C], index 2, current C,
                        // list [A, B], pendingIndex 1.
                        if (pendingIndex != -1) {
                            // 恢复待处理的标记点
                            adapter.getData().add(pendingIndex, currentSign);
                        }

                        // Rows at or after pendingIndex sit one place further in the restored
                        // list, because currentSign was inserted before them.
                        if (holder.getLayoutPosition() < pendingIndex) {
                            pendingIndex = holder.getLayoutPosition();
                        } else {
                            pendingIndex = holder.getLayoutPosition() + 1;
                        }

                        currentSign = adapter.getData().remove(pendingIndex);
                        pendingIndex = holder.getLayoutPosition();
                        adapter.notifyDataSetChanged();
                        updateSignInfo();
                        refreshMarkers();
                    }
                });

                // Each row's button navigates to that row's own point, not to currentSign.
                holder.getView(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNavigation(sign.latitude, sign.longitude);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        refreshLayout = findViewById(R.id.smartRefreshLayout);
        // Pull-to-refresh is off, so onRefresh only runs from load-more at the end of the list.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this::onRefresh);
    }

    /**
     * Returns the reverse-geocoded address and the query point's coordinates to the caller and
     * closes; clicks before regeocodeAddress is set do nothing.
     */
    @Override
    public void onClick(View view) {
        // 选择位置
        if (view.getId() == R.id.tvLocation && regeocodeAddress != null) {
            Intent data = new Intent();
            data.putExtra("address", regeocodeAddress.getFormatAddress());
            data.putExtra("latitude", regeocodeQuery.getPoint().getLatitude());
            data.putExtra("longitude", regeocodeQuery.getPoint().getLongitude());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * initView must come before initMap, because initMap reaches requestSign and refreshMarkers,
     * which use the spinner and adapter. The types requested last arrive in onItemsLoaded, which
     * calls initLocation again to start the first list request.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_sign_in);
        viewModel = new ViewModelProvider(this).get(MapSignInViewModel.class);

        mapView = findViewById(R.id.map);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);

        initView();
        initLocationView();
        initMap();

        viewModel.getMapSignIn().observe(this, this::onSignListLoaded);
        viewModel.getBaseResp().observe(this, this::onSignResult);
        viewModel.getItemList().observe(this, this::onItemsLoaded);
        viewModel.queryLocationTypes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a fix, initLocation's listener and location request are still pending.
        if ("4.9E-324".equals(MyTinkerApp.getInstance().latitude + "") || MyTinkerApp.getInstance().latitude <= 0) {
            // Same no-position test as initLocation; clearing the listener keeps onLocationReady
            // from calling into this destroyed activity.
            MyTinkerApp.getInstance().setOnLocationListener(null);
            MyTinkerApp.getInstance().stopLocation();
        }
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    /**
     * Recentres the camera on each successful location update (error code 0); null or failed
     * updates are ignored.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // 移动镜头
            moveCameraTo(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }
}
