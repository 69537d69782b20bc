/*
 * Holds one page of entries with its page number, total and page count.
 */
package com.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表
 */
public class PinglunListEntity {

	public int page;
	public int total;
	public int pagecount;
	public List<PinglunEntity> mlist = new ArrayList<PinglunEntity>();
}
