/*
 * Keeps a page of news entries and their paging counters. setListe appends to the public list, so
 * clearList must run first to replace the contents.
 */
package com.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换页签时保存的资讯列表和分页计数
 */
public class NewArrayEntity {

	public int mCurrPage;
	public int mPageCount;
	public int mTotalCount;
	public List<PinglunEntity> mListEntity = new ArrayList<PinglunEntity>();

	public void clearList() {
		mListEntity.clear();
	}

	public void setListe(List<PinglunEntity> list) {
		mListEntity.addAll(list);
	}
}
