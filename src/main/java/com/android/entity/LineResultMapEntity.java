/*
 * Static slot for one bus line result, shared across pages. The setter stores it, any page can
 * read it, and it is null until first set.
 */
package com.android.entity;

import com.baidu.mapapi.MKBusLineResult;

/**
 * 保存当前查询的线路结果，供地图页面使用
 */
public class LineResultMapEntity {

	private static MKBusLineResult mMapEntity = null;

	public static void setMapEntity(MKBusLineResult result) {
		mMapEntity = result;
	}

	public static MKBusLineResult getMapEntity() {
		return mMapEntity;
	}
}
