/*
 * Lets the user pick a point on a Baidu map and sends it back, with a street name, to the calling
 * activity. onCreate reads the "index" extra and sets up the shared BMapManager kept on the
 * application object, plus an MKSearch bound to mMkSearchListener. It then builds the map, a popup
 * view and the overlays, and moves the map to the saved location. addLocationOverlay turns screen
 * pixels into a GeoPoint, starts a reverse geocode and places or moves a start or end marker; the
 * geocode result fills the popup text. The popup button packs the point, that text and the index
 * into a TabInMapEntity and finishes with RESULT_OK.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.application.MyBaiduApplication;
import com.android.entity.LocationEntity;
import com.android.entity.TabInMapEntity;
import com.android.preference.DefaultPreference;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Projection;
import com.umeng.analytics.MobclickAgent;

/*
 * tabMap选择activity
 */

public class PlanTabMapActivity extends MapActivity {
	
	//地图相关内容
	static MapView mMapView = null;
	/**
	 * Inflated in initView and added to the map as a child view, starting out GONE; hidePopuView
	 * hides it again.
	 */
	static View mPopView = null;
	private Activity mActivity = null;
	private MyBaiduApplication mBaiduApp = null;
	private MKSearch mMkSearch = null;
	private LocationListener mLocationListener = null;
	private MyLocationOverlay mLocationOverlay = null;

	private TextView mPopText = null;
	private ImageButton mPopBtn = null;
	
	/**
	 * The last picked point, set by addLocationOverlay and read by the popup button; it is null
	 * until a point has been picked.
	 */
	private GeoPoint mOverlayPoint = null;
	
	//界面元素，传递参数标识
	private String mMapViewIndex = null;
	
	private ImageButton mBack = null;
	private TextView mTitle = null;
	
	/**
	 * Created on the first pick and added to the map overlays; later picks move it with
	 * refreshOverlay rather than adding another overlay.
	 */
	OverItemT overitem = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plan_tab_map_view);
		mActivity = this;
		// The "index" extra chooses the marker ("1" gives the start icon, any other value the end
		// icon) and is sent back unchanged in the result.
		mMapViewIndex = getIntent().getStringExtra("index");
		// The manager and search are set up before initView, which creates the location overlay
		// and listener that onResume later uses.
		initBaiDuMap();
		initView();
	}
	
	@Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        MyBaiduApplication app = (MyBaiduApplication)getApplication();
        // mLocationListener and mLocationOverlay are created in initView, so this relies on
        // onCreate having run first, which the activity lifecycle ensures.
        app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
        app.mBMapMan.start();
        mLocationOverlay.enableMyLocation();
        mLocationOverlay.enableCompass();
        super.onResume();
    }

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		// The location overlay and compass are turned off and the shared manager stopped on every
		// pause; onResume registers the listener again, starts the manager and re-enables the
		// overlay.
		destroyBaiDuMap();
		super.onPause();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * 初始化百度地图
	 */
	private void initBaiDuMap(){
		//定义地图界面
		//地图管理工具
		mBaiduApp = (MyBaiduApplication)mActivity.getApplication();
		// The manager lives on the application object and is created only once; later activities
		// reuse it and only start it.
		if(mBaiduApp.mBMapMan == null){
			mBaiduApp.mBMapMan = new BMapManager(mActivity.getApplication());
			mBaiduApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		}
		
		mBaiduApp.mBMapMan.start();
		// initMapActivity hands the shared, started manager to the MapActivity base class.
		super.initMapActivity(mBaiduApp.mBMapMan);
		
		//初始化搜索结果接收类
		if(mMkSearch == null)
			mMkSearch = new MKSearch();
		
		// init runs on every call, binding the search to the shared manager and to
		// mMkSearchListener, whose onGetAddrResult receives the reverse geocodes.
		mMkSearch.init(mBaiduApp.mBMapMan, mMkSearchListener);
	}
	
	/**
	 * 销毁百度地图管理工具
	 */
	private void destroyBaiDuMap(){
		//销毁百度地图管理工具
		MyBaiduApplication app = (MyBaiduApplication)mActivity.getApplication();
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass();
		app.mBMapMan.stop();
	}
	
	/**
	 * 初始化界面容器
	 */
	private void initView(){
		//界面容器初始化
		mTitle = (TextView)findViewById(R.id.top_view_title);
		mTitle.setText("地图选取");
		mBack = (ImageButton)findViewById(R.id.top_view_left);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPopView = this.getLayoutInflater().inflate(R.layout.map_pop_view,null);
		mPopText = (TextView)mPopView.findViewById(R.id.map_pop_text);
		mPopBtn = (ImageButton)mPopView.findViewById(R.id.map_pop_btn);
		mPopBtn.setOnClickListener(mOnClickListener); 
		
		mMapView = (MapView)findViewById(R.id.plan_tab_mapview);
		mMapView.setBuiltInZoomControls(true);
		mMapView.getController().setZoom(18);
		// Added as a map child anchored at its top left, with a null GeoPoint position.
		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,MapView.LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);
		
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass();
		mMapView.getOverlays().add(mLocationOverlay);
		
		//定义地图点击处理类
		LongClickOverlay.ILogTouchCallback mlong = new LongClickOverlay.ILogTouchCallback() 
		{

			@Override
			public void onLongTouch(GeoPoint geopoint) 
			{
			}
		};
		LongClickOverlay mMapOverlay = new LongClickOverlay(mActivity, null,mlong);
		mMapView.getOverlays().add(mMapOverlay);
		mMapView.invalidate();
		
		//定义地图定位监听类
		mLocationListener = new LocationListener(){
			@Override
			public void onLocationChanged(Location location) {
			}
		};
		
		// The map opens on the location saved in preferences, not on a live fix.
		LocationEntity entity = DefaultPreference.loadLocation(mActivity);
		GeoPoint poin = new GeoPoint(entity.lat,entity.lng);		
		mMapView.getController().animateTo(poin); 
	}
	
	/**
	 * 添加标注的函数
	 * @param x 屏幕横坐标
	 * @param y 屏幕纵坐标
	 */
	public void addLocationOverlay(float x,float y){
		// The current projection maps pixels to a point; the int casts drop fractions, so (120.7,
		// 45.2) becomes pixel (120, 45).
		Projection projection = mMapView.getProjection();
		
		mOverlayPoint = projection.fromPixels((int)x, (int)y);
		
		// The geocode is asynchronous: the street arrives later in onGetAddrResult, while the
		// marker below is placed at once.
		mMkSearch.reverseGeocode(mOverlayPoint);
		
		Drawable marker = null;
		if(mMapViewIndex.equals("1")){
			marker = getResources().getDrawable(R.drawable.icon_nav_start_b);
		}else{
			marker = getResources().getDrawable(R.drawable.icon_nav_end_b);
		}
		
		// The bounds run from (0,0) to the drawable's intrinsic size so the marker is drawn at its
		// natural size.
		marker.setBounds(0, 0,  
	             marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		
		if(overitem == null){
			overitem = new OverItemT(marker, this,mOverlayPoint);
			
			mMapView.getOverlays().add(overitem);	
			
		}else{
			overitem.refreshOverlay(mOverlayPoint);
		}
	}
	
	/**
	 * Hides the popup but leaves mOverlayPoint and the marker in place.
	 */
	public void hidePopuView(){
		mPopView.setVisibility(View.GONE);
	}
	
	private OnClickListener mOnClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) 
		{
			if(v.getId() == R.id.map_pop_btn)
			{
				//将标注信息返回至上一界面展示
				TabInMapEntity entity = new TabInMapEntity();
				// The point goes back as E6 integers, so a latitude of 41.8 becomes 41800000; the
				// street is whatever the popup text shows when the button is pressed.
				entity.mLat = mOverlayPoint.getLatitudeE6();
				entity.mLng = mOverlayPoint.getLongitudeE6();
				entity.mStreet = mPopText.getText().toString();
				entity.mIndex = mMapViewIndex;
				Intent intent = new Intent();
				intent.putExtra("tabmapview", entity);
				setResult(RESULT_OK,intent);
				finish();
			}
		}
		
	};
	
	private MKSearchListener mMkSearchListener = new MKSearchListener(){

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Error 0 means success; for any other code the popup text is left unchanged.
			if (error == 0) {

				mPopText.setText(res.addressComponents.street);
			}
		}

		// Only reverse geocoding is used, so the other search callbacks are empty.
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {
			
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
			
		}
		
		
	};
}
