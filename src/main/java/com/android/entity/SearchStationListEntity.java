/*
 * Wraps station search rows in a list that starts empty.
 */
package com.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 站点搜索结果或历史
 */
public class SearchStationListEntity {

	public List<SearchStationEntity> mlistEntity = new ArrayList<SearchStationEntity>();
}
