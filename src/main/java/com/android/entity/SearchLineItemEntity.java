/*
 * Holds a line's display name and its uid for one search row.
 */
package com.android.entity;

/**
 * 线路搜索的一行，mLineId 为线路uid
 */
public class SearchLineItemEntity {

	public String mLineName;
	public String mLineId;
}
