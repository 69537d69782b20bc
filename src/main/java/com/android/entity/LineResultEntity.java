/*
 * Plain holder for one stop on a line: its order, name and map point.
 */
package com.android.entity;

import com.baidu.mapapi.GeoPoint;

/**
 * 线路上的一站，id 为站序(从0开始)
 */
public class LineResultEntity {

	public String id;
	public String mStationName;
	public GeoPoint mPoint;
}
