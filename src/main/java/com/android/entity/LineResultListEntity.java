/*
 * Holds a line's stops in a list that starts empty.
 */
package com.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路的所有站点
 */
public class LineResultListEntity {

	public List<LineResultEntity> mList = new ArrayList<LineResultEntity>();
}
