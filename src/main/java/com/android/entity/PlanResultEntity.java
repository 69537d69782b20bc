/*
 * Static holder that carries the chosen transit plan and its start and end names from one page to
 * the next. SearchPlanActivity sets all three before it opens the result page. Each value stays
 * null until set and keeps its last value until overwritten.
 */
package com.android.entity;

import com.baidu.mapapi.MKTransitRoutePlan;

/**
 * 保存选中的换乘方案和起终点名称，供结果页面和地图页面使用
 */
public class PlanResultEntity {

	private static MKTransitRoutePlan mRoutePlan = null;
	private static String mStartStation = null;
	private static String mEndStation = null;

	public static void setRoutePlan(MKTransitRoutePlan plan) {
		mRoutePlan = plan;
	}

	public static MKTransitRoutePlan getRoutePlan() {
		return mRoutePlan;
	}

	public static void setStartStation(String station) {
		mStartStation = station;
	}

	public static String getStartStation() {
		return mStartStation;
	}

	public static void setEndStation(String station) {
		mEndStation = station;
	}

	public static String getEndStation() {
		return mEndStation;
	}
}
