/*
 * Holds the first page of entries with its paging counts, plus the weather, which stays null until
 * assigned.
 */
package com.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页: 第一页资讯和天气
 */
public class SYbusEntity {

	public int page;
	public int total;
	public int pagecount;
	public List<PinglunEntity> mlist = new ArrayList<PinglunEntity>();
	public WeatherEntity weatherEntity;
}
