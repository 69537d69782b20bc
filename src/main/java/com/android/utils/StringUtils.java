/*
 * Text helpers: blank checks, and turning a server time stamp into a relative label.
 */
package com.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	// 服务器返回的时间格式
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static boolean isBlank(String str) {
		// Strings of only whitespace count as blank.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 服务器时间转为显示文字: 一分钟内"刚刚", 一小时内"N分钟前", 一天内"N小时前", 否则显示日期;
	 * 不能解析的时间原样返回
	 */
	public static String checkTime(String time) {
		Date date;
		try {
			date = new SimpleDateFormat(TIME_FORMAT).parse(time);
		} catch (ParseException e) {
			return time;
		}
		// Counts whole minutes, truncated: 90 seconds gives 1, and 150 minutes gives 150 / 60 = 2
		// in the hour branch, so 2小时前. A time in the future gives a negative count and so 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return (minutes / 60) + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
