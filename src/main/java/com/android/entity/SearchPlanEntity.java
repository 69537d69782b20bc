/*
 * One row of the transit search. Plan rows fill lines, distance and stop count. History rows fill
 * names and E6 coordinates, where 0,0 means the field had no point.
 */
package com.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘搜索的一行: index 2 站点, 3 方案, 4 历史
 */
public class SearchPlanEntity {

	public int index;
	public String mStation;
	public List<String> mLineList = new ArrayList<String>();
	public int mDistance;
	public int mStationNum;
	public String mStartStation;
	public String mEndStation;
	public int mStartLat;
	public int mStartLng;
	public int mEndLat;
	public int mEndLng;
}
