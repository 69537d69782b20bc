/*
 * Shows a map centred on a location stored in preferences, searches for points of interest near it
 * with the Baidu map search API, and places a marker on each result. Tapping a marker opens a
 * popup whose button starts StationResultActivity with that marker's title and snippet. onCreate
 * prepares the application-wide BMapManager and MKSearch before initView, because initView starts
 * the search at once. Results come back asynchronously in mMkSearchListener.onGetPoiResult, which
 * closes the progress dialog and builds the marker overlay. The popup view is added to the map
 * once and reused: a touch on the map hides it, and onTap moves it to the tapped point and stores
 * the item's strings as the button's tag.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.application.MyBaiduApplication;
import com.android.entity.LocationEntity;
import com.android.preference.DefaultPreference;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.umeng.analytics.MobclickAgent;

public class StationNearMapActivity extends MapActivity {

	private Activity mActivity = null;
	private MyBaiduApplication mBaiduApp = null;
	private MapView mMapView = null;
	private MKSearch mMkSearch = null;
	private MyLocationOverlay mLocationOverlay = null;
	private LbsItemizedOverlay mItemizedOverlay = null;
	private ShowAlertDialog mDialog = null;
	private View mPopView = null;
	private TextView mPopText = null;
	private ImageButton mPopBtn = null;
	private ImageButton mBack = null;
	private TextView mTitle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.station_near_map_view);
		mActivity = this;
		initBaiDuMap();
		initView();
	}
	
	/**
	 * Restarts the map manager and the location and compass updates that destroyBaiDuMap stopped
	 * in onPause.
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		mBaiduApp.mBMapMan.start();
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass();
		super.onResume();
	};
	
	/**
	 * Stops the shared map manager and the location overlay on every pause; onResume restarts
	 * them.
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		destroyBaiDuMap();
		super.onPause();
	};
	
	/**
	 * The BMapManager lives on the application object, so it is created and initialised only when
	 * no earlier activity has made one, and every map screen shares it.
	 */
	private void initBaiDuMap() {
		mBaiduApp = (MyBaiduApplication) mActivity.getApplication();
		if (mBaiduApp.mBMapMan == null) {
			mBaiduApp.mBMapMan = new BMapManager(mActivity.getApplication());
			mBaiduApp.mBMapMan.init(
					"YOUR_BAIDU_MAP_KEY", null);
		}
		mBaiduApp.mBMapMan.start();
		super.initMapActivity(mBaiduApp.mBMapMan);
		// MKSearch is created only once, but init runs on each call so the search is always bound
		// to the current manager and to this activity's listener.
		if (mMkSearch == null) {
			mMkSearch = new MKSearch();
		}
		mMkSearch.init(mBaiduApp.mBMapMan, mMkSearchListener);
	}
	
	/**
	 * Only stops the shared manager and does not release it, so onResume can start it again.
	 */
	private void destroyBaiDuMap() {
		MyBaiduApplication app = (MyBaiduApplication) mActivity.getApplication();
		// 解除定位图层
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass();
		app.mBMapMan.stop();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	private void initView(){
		mTitle = (TextView) findViewById(R.id.top_view_title);
		mTitle.setText("附近站点");
		mBack = (ImageButton) findViewById(R.id.top_view_left);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mDialog = new ShowAlertDialog(mActivity);
		// Inflated without a parent and attached to the map at the top left with no geo point; it
		// stays hidden until onTap places it.
		mPopView = getLayoutInflater().inflate(R.layout.map_pop_station_view, null);
		mPopText = (TextView) mPopView.findViewById(R.id.map_pop_text);
		mPopBtn = (ImageButton) mPopView.findViewById(R.id.map_pop_btn);
		mPopBtn.setOnClickListener(mOnClickListener);
		mMapView = (MapView) findViewById(R.id.station_near_mapview);
		mMapView.setBuiltInZoomControls(true);
		mMapView.getController().setZoom(16);
		mMapView.setOnTouchListener(mTouchListener);
		mMapView.addView(mPopView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				Gravity.TOP | Gravity.LEFT));
		mPopView.setVisibility(View.GONE);
		// Location and compass are enabled here for the first display; onResume enables them again
		// after each pause.
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass();
		mMapView.getOverlays().add(mLocationOverlay);
		// Nothing here converts lat and lng, so they are passed directly to GeoPoint and must
		// already be in the integer units that its constructor takes.
		LocationEntity entity = DefaultPreference.loadLocation(mActivity);
		GeoPoint mPoint = new GeoPoint(entity.lat, entity.lng);
		mMapView.getController().animateTo(mPoint);
		mMkSearch.poiSearchNearBy("公交线路", mPoint, 2000);	//搜索距离2km
		// The search is asynchronous; this dialog stays open until onGetPoiResult dismisses it,
		// whether the search succeeds or fails.
		mDialog.showProgressDlg("正在查询，请稍候......");
	}
	
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			mPopView.setVisibility(View.GONE);
			// Returning false leaves the event unconsumed, so the map still pans and zooms while
			// the popup hides.
			return false;
		}
	};
	
	/**
	 * Carries a tapped item's data to the popup button as its tag; mLines receives the item
	 * snippet, which onGetPoiResult fills with the point's address.
	 */
	private class ViewHolder {
		public String mStation = null;
		public String mLines = null;
	}
	
	private class LbsItemizedOverlay extends ItemizedOverlay<OverlayItem> {

		private java.util.ArrayList<OverlayItem> overlayItemList = new java.util.ArrayList<OverlayItem>();
		private Context context;

		public LbsItemizedOverlay(Drawable defaultMarker) {
			// boundCenterBottom anchors the marker so that its bottom centre sits on the item's
			// point.
			super(boundCenterBottom(defaultMarker));
		}

		public LbsItemizedOverlay(Drawable marker, Context context) {
			super(boundCenterBottom(marker));
			this.context = context;
		}

		@Override
		protected OverlayItem createItem(int itemId) {
			return overlayItemList.get(itemId);
		}

		@Override
		public int size() {
			return overlayItemList.size();
		}

		public void addOverlay(OverlayItem overlayItem) {
			overlayItemList.add(overlayItem);
			// populate must run after each change so ItemizedOverlay reads the items again through
			// size and createItem; invalidate then redraws the map.
			populate();
			mMapView.invalidate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
		}

		@Override
		protected boolean onTap(int index) {
			// index is the item's position in overlayItemList, the same order in which
			// onGetPoiResult added the results.
			setFocus(overlayItemList.get(index));
			ViewHolder vh = null;
			if(null == vh){
				vh = new ViewHolder();
			}
			vh.mStation = overlayItemList.get(index).getTitle();
			vh.mLines = overlayItemList.get(index).getSnippet();
			mPopBtn.setTag(vh);
			mPopText.setText(overlayItemList.get(index).getTitle());
			GeoPoint pt = overlayItemList.get(index).getPoint();
			// Binding the layout to the item's GeoPoint with bottom and centre gravity places the
			// popup just above the marker and keeps it there while the map moves.
			mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, pt, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			mPopView.setVisibility(View.VISIBLE);
			mMapView.invalidate();
			// Returning true consumes the tap, so it is not handled further as a map tap.
			return true;
		}
	}
	
	private MKSearchListener mMkSearchListener = new MKSearchListener() {
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {}
		
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {}
		
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {}
		
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			mDialog.dismissProgressDlg();
			// Only an error code of 0 is treated as success; any other code shows the not-found
			// alert.
			if (iError == 0) {
				Drawable marker = getResources().getDrawable(R.drawable.pin_red);
				marker.setBounds(0, 0, marker.getIntrinsicWidth() / 2,
						marker.getIntrinsicHeight() / 2);
				// A new overlay is built for each result; it joins the map's overlays only after
				// all the points have been added.
				mItemizedOverlay = new LbsItemizedOverlay(marker, mActivity.getApplicationContext());
				for (int i = 0; i < result.getAllPoi().size(); i++) {
					MKPoiInfo info = result.getAllPoi().get(i);
					OverlayItem overlayItem = new OverlayItem(info.pt, info.name, info.address);
					mItemizedOverlay.addOverlay(overlayItem);
				}
				mMapView.getOverlays().add(mItemizedOverlay);
			} else {
				mDialog.showAlertDialog("在您的附近内，没有找到公交站点");
			}
		}
		
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {}
		
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {}
		
		public void onGetAddrResult(MKAddrInfo result, int iError) {}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is set only in onTap, and the popup stays hidden until onTap shows it, so
			// any click here comes after a tag has been set.
			ViewHolder vh = (ViewHolder)v.getTag();
			System.out.println(vh.mStation + "----------" + vh.mLines);
			Intent intent = new Intent();
			intent.setClass(mActivity, StationResultActivity.class);
			intent.putExtra("station", vh.mStation);
			intent.putExtra("line", vh.mLines);
			mActivity.startActivity(intent);
			// Finishing after startActivity removes the map from the back stack, so pressing back
			// on the results screen skips this screen.
			finish();
		}
	};
}
