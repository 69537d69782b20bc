/*
 * Holds an item's picture addresses and its text paragraphs as two separate lists, both starting
 * empty.
 */
package com.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 同城活动详情: 图片和段落
 */
public class LocNewsEntity {

	public List<String> picList = new ArrayList<String>();
	public List<String> contentList = new ArrayList<String>();
}
