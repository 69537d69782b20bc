/*
 * Holds the name of one line that passes a station.
 */
package com.android.entity;

/**
 * 经过站点的一条线路
 */
public class StationBusLineEntity {

	public String mLineName;
}
