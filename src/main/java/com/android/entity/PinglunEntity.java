/*
 * Serializable record shared by several list kinds. cellindex picks the row type, and the
 * remaining fields hold text as received, including the reply count and the time.
 */
package com.android.entity;

import java.io.Serializable;

/**
 * 资讯、留言、回复共用的条目，cellindex 区分: 0 资讯, 1 留言, 2 回复, 3 同城标题
 */
public class PinglunEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public int cellindex;
	public String id;
	public String title;
	public String pic;
	public String pic_location;
	public String content;
	public String huifucount;
	public String time;
	public String busline;
}
