/*
 * Turns a forum-list JSON reply, set through setJson, into a PinglunListEntity. parse reads the
 * "info" object and gives null when its "result" is blank or equals "error" in any letter case.
 * Otherwise it copies the paging counters and builds one cellindex 1 PinglunEntity per "data"
 * element. A JSONException is logged and also gives null, so null means either a server error or a
 * malformed reply.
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
 * @description 论坛
 */
public class JsonBbsParserImpl {

	private String TAG = "JsonBbsParserImpl";

	// “info”包裹的最外层
	private String INFO = "info";
	// 在”info”中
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
	private String BUSLINE = "busline";

	/**
	 * Raw reply text; setJson must run before parse, which reads it without checking it.
	 */
	private String json;

	public JsonBbsParserImpl() {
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

			// getInt throws if a counter is absent or not numeric, which drops the whole list.
			listentity.page = infoObject.getInt(PAGE);
			listentity.total = infoObject.getInt(TOTAL);
			listentity.pagecount = infoObject.getInt(PAGE_COUNT);

			JSONArray dataArray = infoObject.getJSONArray(DATA);

			for (int i = 0; i < dataArray.length(); i++) {
				PinglunEntity entity = new PinglunEntity();
				JSONObject jsonObj1 = dataArray.getJSONObject(i);

				// Cell type 1 marks forum rows; the reply parser uses 2, the post-list parsers 0
				// and the city-event parser 3.
				entity.cellindex = 1;
				entity.id = jsonObj1.getString(ID);
				entity.title = jsonObj1.getString(NICKNAME);
				entity.pic = jsonObj1.getString(PIC);
				entity.content = jsonObj1.getString(CONTENT);
				entity.huifucount = jsonObj1.getString(HUIFUCOUNT);
				entity.time = jsonObj1.getString(TIME);
				entity.busline = jsonObj1.getString(BUSLINE);

				listentity.mlist.add(entity);
			}

		} catch (JSONException e) {
			// One bad element discards every row built so far, not just that element.
			listentity = null;
			Log.e(TAG, "parse failed!" + e.toString());
		}

		return listentity;

	}

	public void setJson(String json) {
		this.json = json;
	}

}
