// Stand-in for the Baidu map SDK 1.x MapController (plain stand-in for the renderer): sets the map's zoom
// level and centre (at once, without animation).
package com.baidu.mapapi;

public class MapController {
	private final MapView mMap;

	MapController(MapView map) {
		mMap = map;
	}

	public int setZoom(int zoomLevel) {
		mMap.mZoom = zoomLevel;
		mMap.moved();
		return zoomLevel;
	}

	public void animateTo(GeoPoint point) {
		mMap.mCenter = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		mMap.moved();
	}
}
