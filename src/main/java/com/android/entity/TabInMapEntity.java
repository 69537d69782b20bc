/*
 * Serializable point picked on a map and returned in the tabmapview extra. Its two ints go
 * straight into a GeoPoint, and the street name fills a text field.
 */
package com.android.entity;

import java.io.Serializable;

/**
 * 地图上选中的起点或终点，mIndex "1" 起点, "2" 终点
 */
public class TabInMapEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mIndex;
	public int mLat;
	public int mLng;
	public String mStreet;
}
