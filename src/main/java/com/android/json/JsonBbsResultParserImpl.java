/*
 * Reports whether a reply's info.result marks success: parse returns false only when
 * StringUtils.isBlank accepts the result or it equals "error" in any case.
 */
package com.android.json;

import com.android.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 解析result有无
 */
public class JsonBbsResultParserImpl {

	// “info”包裹的最外层
	private String INFO = "info";
	// 在”info”中
	private String RESULT = "result";

	private String json;

	public JsonBbsResultParserImpl() {
	}

	public Boolean parse() {

		// Starts true and a caught JSONException leaves it so, meaning a reply lacking "info" or
		// "result" counts as success.
		Boolean ret=true;

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);

			JSONObject infoObject = jsonObject.getJSONObject(INFO);
			String result = infoObject.getString(RESULT);

			if (StringUtils.isBlank(result)
					|| result.equalsIgnoreCase("error")) {
				ret =false;
			}

		} catch (JSONException e) {
		}

		return ret;

	}

	public void setJson(String json) {
		this.json = json;
	}

}
