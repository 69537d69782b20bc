/*
 * Holds the lines passing a station in a list that starts empty.
 */
package com.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 经过站点的所有线路
 */
public class StationBusLineListEntity {

	public List<StationBusLineEntity> mListEntity = new ArrayList<StationBusLineEntity>();
}
