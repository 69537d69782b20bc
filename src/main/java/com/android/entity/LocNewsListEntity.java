/*
 * Holds one page of entries plus the address of the next page.
 */
package com.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 同城活动列表，nextPage 为下一页的地址
 */
public class LocNewsListEntity {

	public List<PinglunEntity> mlist = new ArrayList<PinglunEntity>();
	public String nextPage;
}
