// Stand-in for the Baidu map SDK 1.x GeoPoint (plain stand-in): a point in degrees times 1E6.
package com.baidu.mapapi;

public class GeoPoint {
	private int mLat;
	private int mLng;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLat = latitudeE6;
		mLng = longitudeE6;
	}

	public int getLatitudeE6() { return mLat; }

	public int getLongitudeE6() { return mLng; }

	public void setLatitudeE6(int latitudeE6) { mLat = latitudeE6; }

	public void setLongitudeE6(int longitudeE6) { mLng = longitudeE6; }
}
