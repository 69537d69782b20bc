/*
 * Parses a reply list from the JSON set through setJson into a PinglunListEntity of replies.
 * Unlike the forum parser, a blank or "error" result yields an empty list rather than null. Null
 * comes back only when a JSONException is caught and logged. Each reply keeps only nickname as
 * title, content and time, tagged cellindex 2.
 */
package com.android.json;

import android.util.Log;

import com.android.entity.PinglunEntity;
import com.android.entity.PinglunListEntity;
import com.android.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 解析回复列表
 */
public class JsonHuiFuParserImpl {

	private String TAG = "JsonHuiFuParserImpl";

	private String INFO = "info";
	private String RESULT = "result";
	private String DATA = "data";
	private String PAGE = "page";
	private String TOTAL = "total";
	private String PAGE_COUNT = "pagecount";

	private String ID = "id";
	private String NICKNAME = "nickname";
	private String PIC = "pic";
	private String TIME = "time";
	private String CONTENT = "content";
	private String HUIFUCOUNT = "huifucount";

	private String json;

	public JsonHuiFuParserImpl() {
	}

	public PinglunListEntity parse() {

		PinglunListEntity listentity = new PinglunListEntity();

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);

			JSONObject infoObject = jsonObject.getJSONObject(INFO);
			String result = infoObject.getString(RESULT);

			// 结果为空或error时返回空的列表
			if (!StringUtils.isBlank(result)
					&& !result.equalsIgnoreCase("error")) {

				// Paging counters are read only on success, so the empty-list case keeps whatever
				// values PinglunListEntity starts with.
				listentity.page = infoObject.getInt(PAGE);
				listentity.total = infoObject.getInt(TOTAL);
				listentity.pagecount = infoObject.getInt(PAGE_COUNT);

				JSONArray dataArray = infoObject.getJSONArray(DATA);

				for (int i = 0; i < dataArray.length(); i++) {
					PinglunEntity entity = new PinglunEntity();
					JSONObject jsonObj1 = dataArray.getJSONObject(i);

					// Cell type 2 marks replies; id, pic and reply count are left unset.
					entity.cellindex = 2;

					entity.title = jsonObj1.getString(NICKNAME);
					entity.content = jsonObj1.getString(CONTENT);
					entity.time = jsonObj1.getString(TIME);

					listentity.mlist.add(entity);
				}
			}

		} catch (JSONException e) {
			listentity = null;
			Log.e(TAG, "parse failed!" + e.toString());
		}

		return listentity;

	}

	public void setJson(String json) {
		this.json = json;
	}

}
