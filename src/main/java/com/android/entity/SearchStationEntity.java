/*
 * Holds a station name and its id; SearchStationActivity sets id to -999999 on the clear-history
 * row.
 */
package com.android.entity;

/**
 * 站点搜索的一行，id 为经过该站的线路(以;分隔)
 */
public class SearchStationEntity {

	public String mStationName;
	public String id;
}
