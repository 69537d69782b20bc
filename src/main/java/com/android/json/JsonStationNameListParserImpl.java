/*
 * Turns a station search reply, set via setJson, into a SearchStationListEntity of station names
 * and ids, in the order of info.data. parse returns null for a blank or "error" info.result and
 * for any JSONException, which is logged at info level. It is the only parser here that extends
 * BaseParser, which adds no members.
 */
package com.android.json;

import android.util.Log;

import com.android.entity.SearchStationEntity;
import com.android.entity.SearchStationListEntity;
import com.android.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 解析返回该站点所有站点
 */

public class JsonStationNameListParserImpl extends BaseParser {

	private static final String TAG =  "JsonStationNameListParserImpl";
	
	// "info"包裹的最外层
	private String INFO = "info";
	// 在"info"中
	private String RESULT = "result";
	private String DATA = "data";

	
	private String ID = "id";
	private String STATION = "station";

	private String json;

	public JsonStationNameListParserImpl() {
	}

	public SearchStationListEntity parse() {

		SearchStationListEntity mlistEntity = new SearchStationListEntity();

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);

			JSONObject infoObject = jsonObject.getJSONObject(INFO);
			String result = infoObject.getString(RESULT);

			if (StringUtils.isBlank(result)
					|| result.equalsIgnoreCase("error")) {
				return null;
			}

			JSONArray dataArray = infoObject.getJSONArray(DATA);

			for (int i = 0; i < dataArray.length(); i++) {
				SearchStationEntity entity = new SearchStationEntity();
				JSONObject jsonObj1 = dataArray.getJSONObject(i);

				// Each element needs both "station" and "id"; one missing key makes the whole
				// search return null.
				entity.mStationName = jsonObj1.getString(STATION);
				
				entity.id = jsonObj1.getString(ID);
				
				mlistEntity.mlistEntity.add(entity);
				
			}

		} catch (JSONException e) {
			Log.i(TAG, "JSON FAIL:" + e);
			return null;
		}

		return mlistEntity;

	}

	public void setJson(String json) {
		this.json = json;
	}

}
