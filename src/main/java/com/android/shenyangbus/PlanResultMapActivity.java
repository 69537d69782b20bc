/*
 * Draws the transit plan stored in PlanResultEntity on a Baidu MapView with a TransitOverlay, then
 * animates the map to the route's start. The map engine is a BMapManager kept on the application
 * object. It is created and initialised only when that field is null, started in onCreate before
 * the map is set up, and stopped in onDestroy. With no stored plan the map is shown without a
 * route.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.application.MyBaiduApplication;
import com.android.entity.PlanResultEntity;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.TransitOverlay;
import com.umeng.analytics.MobclickAgent;

public class PlanResultMapActivity extends MapActivity
{
	private Activity mActivity = null;
	private MyBaiduApplication mBaiduApp = null;
	private MapView mMapView = null;
	private MKTransitRoutePlan mPlan = null;
	private TextView mTitle = null;
	private ImageButton mBack = null;
	
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plan_result_map_view);
		mActivity = this;
		// The shared map engine is started and bound to this activity before initView looks up the
		// MapView.
		initBaiDuMap();
		initView();
		mPlan = PlanResultEntity.getRoutePlan();
		// A null plan leaves the map empty.
		if (mPlan !=null)
		{
			showMapView();
		}
		
	}

	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this); 
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		MobclickAgent.onResume(this); 
		super.onResume();
	}	
	@Override
	protected void onDestroy()
	{
		destroyBaiDuMap();
		super.onDestroy();
	}
	
	/**
	 * 启动百度地图引擎
	 */
	private void initBaiDuMap()
	{
		mBaiduApp = (MyBaiduApplication) mActivity.getApplication();
        // The manager lives on the application, so it is built once and reused by later map
        // screens; start runs on every creation.
        if (mBaiduApp.mBMapMan == null) {
        	mBaiduApp.mBMapMan = new BMapManager(mActivity.getApplication());
        	mBaiduApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY",null);
        }
        mBaiduApp.mBMapMan.start();
        super.initMapActivity(mBaiduApp.mBMapMan);
	}
	/**
	 * 停止百度地图引擎
	 */
	private void destroyBaiDuMap()
	{
		MyBaiduApplication app = (MyBaiduApplication)mActivity.getApplication();
        // Stops the shared engine but keeps the manager object, so the next map screen only starts
        // it again.
        app.mBMapMan.stop();
	}
	
	private void initView()
	{
		mTitle = (TextView)findViewById(R.id.top_view_title);
		mTitle.setText("路线地图");
		mBack = (ImageButton)findViewById(R.id.top_view_left);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mMapView = (MapView)findViewById(R.id.plan_result_mapview);
		// Built-in zoom buttons are the only map control added.
		mMapView.setBuiltInZoomControls(true);
	}
	private void showMapView()
	{
		/* 通过TransitOverlay展示公交路线
         */
        TransitOverlay transitoverlay = new TransitOverlay(mActivity, mMapView);
        // The overlay draws the plan's segments once it is added to the map's overlay list.
        transitoverlay.setData(mPlan);
        mMapView.getOverlays().add(transitoverlay);
        // 地图移动至起点位置
        mMapView.getController().animateTo(mPlan.getStart());
	}
	@Override
	protected boolean isRouteDisplayed()
	{
		// Required override of MapActivity; this screen answers false.
		return false;
	}

}
