// Stand-in for the Baidu map SDK 1.x TransitOverlay (plain stand-in for the renderer): draws each ride of a
// transit plan as a polyline through its stops.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;

public class TransitOverlay extends Overlay {
	private static final int[] COLORS = {0xCC2F6FD6, 0xCCD6502F};
	private MKTransitRoutePlan mPlan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		mPlan = plan;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (mPlan == null || shadow) {
			return;
		}
		for (int i = 0; i < mPlan.getNumLines(); i++) {
			RouteOverlay.drawPath(canvas, mapView, mPlan.getLine(i).mPoints, COLORS[i % COLORS.length]);
		}
	}
}
