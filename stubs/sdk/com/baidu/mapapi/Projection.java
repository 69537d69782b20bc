// Stand-in for the Baidu map SDK 1.x Projection (plain stand-in for the renderer): converts between view
// pixels and GeoPoints around the map's centre, at the scale of its zoom level (256 px tiles, 2^zoom of them
// round the world; latitude scaled by cos of the centre's latitude).
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mMap;

	Projection(MapView map) {
		mMap = map;
	}

	private double lngPerPixel() {
		return 360e6 / (256 * Math.pow(2, mMap.getZoomLevel()));
	}

	private double latPerPixel() {
		return lngPerPixel() * Math.cos(Math.toRadians(mMap.mCenter.getLatitudeE6() / 1e6));
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mMap.mCenter;
		return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - mMap.getHeight() / 2.0) * latPerPixel()),
				(int) Math.round(c.getLongitudeE6() + (x - mMap.getWidth() / 2.0) * lngPerPixel()));
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mMap.mCenter;
		out.x = (int) Math.round(mMap.getWidth() / 2.0 + (point.getLongitudeE6() - c.getLongitudeE6()) / lngPerPixel());
		out.y = (int) Math.round(mMap.getHeight() / 2.0 - (point.getLatitudeE6() - c.getLatitudeE6()) / latPerPixel());
		return out;
	}
}
