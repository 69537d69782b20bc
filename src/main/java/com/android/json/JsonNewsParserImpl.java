/*
 * Parses a paged post list from the JSON given to setJson into a PinglunListEntity. parse reads
 * "info" and returns null when info.result is blank or "error" in any case. Otherwise it copies
 * page, total and pagecount and turns each "data" element into a PinglunEntity. Any JSONException
 * from a missing key or wrong type is logged and also gives null, so no partial list is returned.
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
 * @description 解析邻车帖子列表
 */
public class JsonNewsParserImpl {

	private String TAG = "JsonNewsParserImpl";

	// “info”包裹的最外层
	private String INFO = "info";
	// 在”info”中
	private String RESULT = "result";
	private String DATA = "data";
	private String PAGE = "page";
	private String TOTAL = "total";
	private String PAGE_COUNT = "pagecount";

	private String ID = "id";
	private String TITLE = "title";
	private String PIC = "pic";
	private String TIME = "time";
	private String CONTENT = "content";
	private String HUIFUCOUNT = "huifucount";

	private String json;

	public JsonNewsParserImpl() {
	}

	public PinglunListEntity parse() {

		PinglunListEntity listentity = new PinglunListEntity();

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);

			JSONObject infoObject = jsonObject.getJSONObject(INFO);
			String result = infoObject.getString(RESULT);

			if (StringUtils.isBlank(result)
					|| result.equalsIgnoreCase("error")) {
				return null;
			}

			// All three counters must be present and numeric, or getInt throws.
			listentity.page = infoObject.getInt(PAGE);
			listentity.total = infoObject.getInt(TOTAL);
			listentity.pagecount = infoObject.getInt(PAGE_COUNT);

			JSONArray dataArray = infoObject.getJSONArray(DATA);

			for (int i = 0; i < dataArray.length(); i++) {
				PinglunEntity entity = new PinglunEntity();
				JSONObject jsonObj1 = dataArray.getJSONObject(i);

				// Cell type 0 takes the post's own "title" key; unlike the forum parser, no
				// nickname or busline is read.
				entity.cellindex = 0;
				entity.id = jsonObj1.getString(ID);
				entity.title = jsonObj1.getString(TITLE);
				entity.pic = jsonObj1.getString(PIC);
				entity.content = jsonObj1.getString(CONTENT);
				entity.huifucount = jsonObj1.getString(HUIFUCOUNT);
				entity.time = jsonObj1.getString(TIME);

				listentity.mlist.add(entity);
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
