/*
 * Collects the bus-line names listed in a station reply set via setJson into a
 * StationBusLineListEntity. parse returns null when info.result is blank or "error" in any case.
 * It also returns null when a JSONException is caught, and that exception is not logged here. Each
 * element of info.data contributes only its "linename".
 */
package com.android.json;

import com.android.entity.StationBusLineEntity;
import com.android.entity.StationBusLineListEntity;
import com.android.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 解析返回经过该站点的所有线路
 */

public class JsonStationBusLineParserImpl {

	
	// "info"包裹的最外层
	private String INFO = "info";
	// 在"info"中
	private String RESULT = "result";
	private String DATA = "data";

	
	private String ID = "id";
	private String LINENAME = "linename";

	private String json;

	public JsonStationBusLineParserImpl() {
	}

	public StationBusLineListEntity parse() {

		StationBusLineListEntity mListEntity = new StationBusLineListEntity();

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
				StationBusLineEntity entity = new  StationBusLineEntity();
				JSONObject jsonObj1 = dataArray.getJSONObject(i);

				entity.mLineName = jsonObj1.getString(LINENAME);

				// Entries keep the reply's order, and a repeated name is added again.
				mListEntity.mListEntity.add(entity);
				
			}

		} catch (JSONException e) {
			return null;
		}

		return mListEntity;

	}

	public void setJson(String json) {
		this.json = json;
	}

}
