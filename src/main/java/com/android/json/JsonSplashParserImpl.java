/*
 * Extracts the id and picture of a splash advertisement from the JSON passed to setJson. Unlike
 * most parsers here, "result" and "data" sit at the top level with no "info" wrapper. A blank or
 * "error" result, or a logged JSONException, returns null.
 */
package com.android.json;

import android.util.Log;

import com.android.entity.SplashEntity;
import com.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 解析返回的广告页面的id和url地址
 */

public class JsonSplashParserImpl {

	private String TAG = "JsonSplashParserImpl";

	private String RESULT = "result";
	private String DATA = "data";
	private String ID = "id";
	private String PIC = "pic";

	private String json;

	public JsonSplashParserImpl() {
	}

	public SplashEntity parse() {

		SplashEntity entity;

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);

			String result = jsonObject.getString(RESULT);

			if (StringUtils.isBlank(result)
					|| result.equalsIgnoreCase("error")) {
				return null;
			}

			entity = new SplashEntity();
			JSONObject dataObject = jsonObject.getJSONObject(DATA);

			entity.id = dataObject.getString(ID);
			// The "pic" value is stored as url.
			entity.url = dataObject.getString(PIC);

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
