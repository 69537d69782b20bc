/*
 * Builds a LocNewsEntity holding the picture strings and text paragraphs of one event detail reply
 * set via setJson. Here "result" is read at the top level beside "info", while the "pic" and
 * "content" arrays come from inside "info". A blank or "error" result, or a logged JSONException,
 * gives null.
 */
package com.android.json;

import android.util.Log;

import com.android.entity.LocNewsEntity;
import com.android.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description [同城]查看活动详情
 */

public class JsonLocNewsInfoParserImpl {

	private String TAG = "JsonLocNewsInfoParserImpl";

	// "info"包裹的最外层
	private String INFO = "info";
	// 在"info"中
	private String RESULT = "result";
	private String PIC = "pic";
	private String CONTENT = "content";

	private String json;

	public JsonLocNewsInfoParserImpl() {
	}

	public LocNewsEntity parse() {

		LocNewsEntity entity = new LocNewsEntity();

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);

			JSONObject infoObject = jsonObject.getJSONObject(INFO);
			String result = jsonObject.getString(RESULT);

			if (StringUtils.isBlank(result)
					|| result.equalsIgnoreCase("error")) {
				return null;
			}

			JSONArray picArray = infoObject.getJSONArray(PIC);
			JSONArray contentArray = infoObject.getJSONArray(CONTENT);

			for (int i = 0; i < picArray.length(); i++) {

				String pic = picArray.getString(i);

				// Empty picture strings are dropped while every content entry is kept, so the two
				// lists may differ in length: pics ["a","","b"] leave two items in picList.
				if (!pic.equals("")) {
					entity.picList.add(pic);
				}
			}

			for (int i = 0; i < contentArray.length(); i++) {

				String content = contentArray.getString(i);
				entity.contentList.add(content);
			}

		} catch (JSONException e) {
			entity = null;
			Log.e(TAG, "parse failed!" + e.toString());
		}

		return entity;

	}

	public void setJson(String json) {
		this.json = json;
	}

}
