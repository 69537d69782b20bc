/*
 * Holds one pushed message entry plus a page of its replies, with page number, total and page
 * count.
 */
package com.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送的留言和它的一页回复
 */
public class PushMessageEntity {

	public PinglunEntity bbsEntity;
	public int page;
	public int total;
	public int pagecount;
	public List<PinglunEntity> mlist = new ArrayList<PinglunEntity>();
}
