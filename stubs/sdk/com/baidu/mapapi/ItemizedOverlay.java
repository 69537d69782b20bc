// Stand-in for the Baidu map SDK 1.x ItemizedOverlay (plain stand-in for the renderer): draws one marker per
// item and turns a tap on a marker into onTap(index).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mMarker;
	private final List<Item> mItems = new ArrayList<>();
	private Item mFocus;

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	/** Sets the bounds (of their current size, else the intrinsic one) so (0,0) is the bottom centre. */
	public static Drawable boundCenterBottom(Drawable d) {
		Rect b = d.getBounds();
		int w = b.width() > 0 ? b.width() : d.getIntrinsicWidth();
		int h = b.height() > 0 ? b.height() : d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through size() and createItem(). */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	public void setFocus(Item item) {
		mFocus = item;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mMarker == null) {
			return;
		}
		for (Item item : mItems) {
			if (item != mFocus) {
				drawMarker(canvas, mapView, item);
			}
		}
		if (mFocus != null && mItems.contains(mFocus)) {
			drawMarker(canvas, mapView, mFocus);
		}
	}

	private void drawMarker(Canvas canvas, MapView mapView, Item item) {
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		canvas.save();
		canvas.translate(p.x, p.y);
		mMarker.draw(canvas);
		canvas.restore();
	}

	/** Hit-tests the markers (topmost first) and hands the one under the tap to onTap(index). */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		if (mMarker == null) {
			return false;
		}
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(point, null);
		Rect bounds = mMarker.getBounds();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Point p = projection.toPixels(mItems.get(i).getPoint(), null);
			if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
