/*
 * Wraps the line search rows in a list that starts empty.
 */
package com.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路搜索结果或历史
 */
public class SearchLineListEntity {

	public List<SearchLineItemEntity> mLinelist = new ArrayList<SearchLineItemEntity>();
}
