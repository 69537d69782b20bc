// Stand-in for the Baidu map SDK 1.x Overlay (plain stand-in for the renderer): a layer the MapView draws
// and passes touches and taps to; the base draws nothing and handles nothing.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
