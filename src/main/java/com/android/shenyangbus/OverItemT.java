/*
 * Map overlay holding one marker item at the given point, drawn with its bottom centre on that
 * point. Tapping the marker moves the shared pop-up view owned by PlanTabMapActivity to the marker
 * and shows it, and tapping elsewhere on the map hides it. refreshOverlay moves the marker by
 * editing its point in place.
 */
package com.android.shenyangbus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上显示单个位置标记的图层
 *
 */
class OverItemT extends ItemizedOverlay<OverlayItem>
{
	/**
	 * The constructor adds one item; refreshOverlay reads only index 0, so the list must not be
	 * empty when it is called.
	 */
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private Drawable marker;
	private Context mContext;
	
	/**
	 * 构造函数
	 * ItemizedOverlay(Drawable maker) 
	 * 在地图上放置图标
	 * marker -Drawable资源描述要放置的项目 
	 * 
	 */
	public OverItemT(Drawable marker, Context context,GeoPoint point)
	{	
		// boundCenterBottom sets the drawable's bounds so that its bottom centre sits on the
		// item's point.
		super(boundCenterBottom(marker));
		this.marker = marker;                                               // 保存标记图标
		this.mContext = context;
		mGeoList.add(new OverlayItem(point, "P1", "point" + 1));                                              // 添加该位置坐标的OverlayItem
		// ItemizedOverlay reads size and createItem only when populate is called, so it follows
		// every change to the list.
		populate();
	}
	public void updateOverlay()
	{
		populate();
	}
	/**
	 * 刷新图层
	 * @param point 位置坐标GeoPoint
	 */
	public void refreshOverlay(GeoPoint point)
	{
		// The existing point object is changed in place, so the item is kept and only its position
		// moves.
		mGeoList.get(0).getPoint().setLatitudeE6(point.getLatitudeE6());
		mGeoList.get(0).getPoint().setLongitudeE6(point.getLongitudeE6());
		populate();
	}
	
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		super.draw(canvas, mapView, shadow);
		boundCenterBottom(marker);
	}
	
	/**
	 * createItem(int i) -返回给定索引的覆盖项目
	 */
	@Override
	protected OverlayItem createItem(int i)
	{
		return mGeoList.get(i);
	}
	/**
	 * 返回覆盖项目的数目，必须重写
	 */
	@Override
	public int size()
	{
		return mGeoList.size();
	}
	/**
	 * 点击项目时在该位置显示弹出视图
	 */
	@Override
	protected boolean onTap(int i)
	{
		setFocus(mGeoList.get(i));
		GeoPoint pt = mGeoList.get(i).getPoint();
		// Relies on PlanTabMapActivity's static map view and pop-up view being set before any tap
		// reaches this overlay.
		PlanTabMapActivity.mMapView.updateViewLayout(PlanTabMapActivity.mPopView, new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt, MapView.LayoutParams.BOTTOM_CENTER));
        PlanTabMapActivity.mPopView.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * 点击地图时隐藏弹出视图
	 */
	@Override
	public boolean onTap(GeoPoint arg0, MapView arg1)
	{
		PlanTabMapActivity.mPopView.setVisibility(View.GONE);
		// Returns the base class result, so a tap on the map is still handled as usual after the
		// pop-up is hidden.
		return super.onTap(arg0, arg1);
	}
	
}
