/*
 * Shows a bus line's route on a map and centres the map on one chosen stop. onCreate binds the
 * activity to the application-wide map manager, builds the title bar, the map and a my-location
 * overlay, then reads the line result from the static LineResultMapEntity holder. Only when that
 * holder is non-null does it read the "id" extra and draw the route. onResume and onPause attach
 * and detach the shared location listener, and onDestroy disables the overlay and stops the
 * manager, so initView must have run before any of those callbacks.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.application.MyBaiduApplication;
import com.android.entity.LineResultMapEntity;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKStep;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.RouteOverlay;
import com.umeng.analytics.MobclickAgent;

/**
 * 路线地图页面
 *
 */
public class LineResultMapActivity extends MapActivity {
    private static final String TAG = "LineResultMapActivity";

    private Activity mActivity = null;
    private MyBaiduApplication mBaiduApp = null;
    private MapView mMapView = null;
    private MKBusLineResult mResult = null;
    /**
     * Stop index as text from the "id" extra; showResultOnMap parses it as a decimal int, so "3"
     * selects getStation(3).
     */
    private String mid = null;

    /**
     * 标题栏上面的布局
     **/
    private TextView mTitle = null;
    private ImageButton mBack = null;
    private ImageButton mMyLocation = null;

    private MyLocationOverlay mLocationOverlay = null;
    private LocationListener mLocationListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置无标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.line_result_map);

        mActivity = this;
        // The manager must be started and bound before the map is used, and initView must run
        // before onResume, which hands mLocationListener to the location manager.
        initBaiDuMap();
        initView();

        mResult = LineResultMapEntity.getMapEntity();
        if (mResult != null) {
            mid = getIntent().getStringExtra("id");
            showResultOnMap();
        }
    }

    @Override
    protected void onDestroy() {
        destroyBaiDuMap();
        super.onDestroy();
    }

    @Override
    protected boolean isRouteDisplayed() {
        // Tells the map base class that no driving directions are being displayed.
        return false;
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        // 移除定位监听
        MyBaiduApplication app = (MyBaiduApplication) this.getApplication();
        app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);

        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);

        // 添加定位监听
        MyBaiduApplication app = (MyBaiduApplication) this.getApplication();
        // Listening starts on every resume and is removed on every pause.
        app.mBMapMan.getLocationManager().requestLocationUpdates(
                mLocationListener);

        super.onResume();
    }

    /**
     * 初始化BaiDu地图
     */
    private void initBaiDuMap() {
        mBaiduApp = (MyBaiduApplication) mActivity.getApplication();
        // The manager is created once per process and kept on the application object, so later
        // screens reuse it; start and initMapActivity still run on every call.
        if (mBaiduApp.mBMapMan == null) {
            mBaiduApp.mBMapMan = new BMapManager(mActivity.getApplication());
            mBaiduApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
        }
        mBaiduApp.mBMapMan.start();
        super.initMapActivity(mBaiduApp.mBMapMan);
    }

    /**
     * 销毁BaiDu地图
     */
    private void destroyBaiDuMap() {
        MyBaiduApplication app = (MyBaiduApplication) mActivity.getApplication();
        // Removal repeats what onPause already did; the overlay's location and compass are
        // switched off before the shared manager is stopped.
        app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);

        mLocationOverlay.disableMyLocation();
        mLocationOverlay.disableCompass();

        app.mBMapMan.stop();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // 标题栏
        mTitle = (TextView) findViewById(R.id.top_view_title);
        mTitle.setText("路线地图");

        mBack = (ImageButton) findViewById(R.id.top_view_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMyLocation = (ImageButton) findViewById(R.id.top_view_right);
        mMyLocation.setBackgroundResource(R.drawable.gps_go_click);

        // 地图
        mMapView = (MapView) findViewById(R.id.line_result_mapview);
        mMapView.setBuiltInZoomControls(true);

        // 初始化自身位置控制器
        mLocationOverlay = new MyLocationOverlay(this, mMapView);
        mLocationOverlay.enableMyLocation();
        mLocationOverlay.enableCompass();
        // The overlay is added here, but showResultOnMap clears every overlay, so it stays on the
        // map only when no line result is drawn.
        mMapView.getOverlays().add(mLocationOverlay);

        // 定位监听
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
            }
        };
    }

    /**
     * 绘制路线图
     */
    private void showResultOnMap() {
        RouteOverlay mRouteOverlay = new RouteOverlay(mActivity, mMapView);
        mRouteOverlay.setData(mResult.getBusRoute());
        // 清除其他图层
        mMapView.getOverlays().clear();
        // 添加路线图层
        mMapView.getOverlays().add(mRouteOverlay);
        // 刷新地图使生效
        mMapView.invalidate();
        // 移动地图到选中的站点
        MKStep step = mResult.getStation(Integer.parseInt(mid));
        // The "id" extra must be a decimal integer string accepted by getStation, otherwise
        // Integer.parseInt throws before the map moves.
        mMapView.getController().animateTo(step.getPoint());
    }

}
