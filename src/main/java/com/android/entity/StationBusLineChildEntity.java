/*
 * Holds a line name and its uid for one line result row.
 */
package com.android.entity;

/**
 * 线路查询结果的一行，mid 为线路uid
 */
public class StationBusLineChildEntity {

	public String mLineName;
	public String mid;
}
