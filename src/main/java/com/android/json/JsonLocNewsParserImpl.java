/*
 * Turns a city-event list reply, set via setJson, into a LocNewsListEntity of rows plus the "next"
 * string. "result" sits at the top level beside "info", and the rows come from two parallel
 * arrays, "link" and "content", inside info.data. Null is returned for a blank or "error" result,
 * for arrays of unequal length, or on a logged JSONException.
 */
package com.android.json;

import android.util.Log;

import com.android.entity.LocNewsListEntity;
import com.android.entity.PinglunEntity;
import com.android.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description [同城]查看同城活动详情
 */

public class JsonLocNewsParserImpl {

	private String TAG = "JsonLocNewsParserImpl";

	// "info"包裹的最外层
	private String INFO = "info";
	// 在"info"中
	private String RESULT = "result";
	private String DATA = "data";
	private String LINK = "link";
	private String CONTENT = "content";
	private String NEXT = "next";

	private String json;

	public JsonLocNewsParserImpl() {
	}

	public LocNewsListEntity parse() {

		LocNewsListEntity entity = new LocNewsListEntity();

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);

			JSONObject infoObject = jsonObject.getJSONObject(INFO);
			String result = jsonObject.getString(RESULT);

			if (StringUtils.isBlank(result)
					|| result.equalsIgnoreCase("error")) {
				return null;
			}

			JSONArray linkArray = infoObject.getJSONObject(DATA).getJSONArray(
					LINK);
			JSONArray contentArray = infoObject.getJSONObject(DATA)
					.getJSONArray(CONTENT);

			// Rows pair entries by index, so a length mismatch rejects the whole reply instead of
			// misaligning links and texts.
			if (linkArray.length() != contentArray.length()) {
				return null;
			}

			for (int i = 0; i < linkArray.length(); i++) {

				String link = linkArray.getString(i);
				String content = contentArray.getString(i);

				PinglunEntity item = new PinglunEntity();

				item.cellindex = 3;// 头标题
				// The text lands in title and the link in content, so code showing cell type 3
				// must take the link from content.
				item.title = content;
				item.content = link;

				entity.mlist.add(item);

			}

			entity.nextPage = infoObject.getJSONObject(DATA).getString(NEXT);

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
