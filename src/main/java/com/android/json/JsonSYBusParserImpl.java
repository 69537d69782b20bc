/*
 * Parses a reply, set via setJson, that carries a paged post list and weather readings into one
 * SYbusEntity. After the usual info.result check (blank or "error" gives null), it fills the page
 * counters and cellindex 0 post rows the same way as the post-list parser. It then builds a
 * WeatherEntity from two nested objects. Any JSONException, including one from the weather part,
 * is logged and turns the whole result into null.
 */
package com.android.json;

import android.util.Log;

import com.android.entity.PinglunEntity;
import com.android.entity.SYbusEntity;
import com.android.entity.WeatherEntity;
import com.android.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 解析邻车帖子列表
 */
public class JsonSYBusParserImpl {

	private String TAG = "JsonSYBusParserImpl";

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
	private String TOTALWEATHER = "totalweather";
	private String WEATHERINFO = "weatherinfo";
	private String CUREWEATHER = "cureweather";
	
	private String TEMP = "temp";
	/**
	 * Key "temp2" supplies lowTemp and "temp1" (TEMPHIG) supplies highTemp, as mapped in parse.
	 */
	private String TEMPLow = "temp2";
	private String TEMPHIG = "temp1";
	private String WEATHER = "weather";

	
	private String json;

	public JsonSYBusParserImpl() {
	}

	public SYbusEntity parse() {

		SYbusEntity listentity = new SYbusEntity();

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);

			JSONObject infoObject = jsonObject.getJSONObject(INFO);
			String result = infoObject.getString(RESULT);

			if (StringUtils.isBlank(result)
					|| result.equalsIgnoreCase("error")) {
				return null;
			}

			listentity.page = infoObject.getInt(PAGE);
			listentity.total = infoObject.getInt(TOTAL);
			listentity.pagecount = infoObject.getInt(PAGE_COUNT);

			JSONArray dataArray = infoObject.getJSONArray(DATA);

			for (int i = 0; i < dataArray.length(); i++) {
				PinglunEntity entity = new PinglunEntity();
				JSONObject jsonObj1 = dataArray.getJSONObject(i);

				entity.cellindex = 0;
				entity.id = jsonObj1.getString(ID);
				entity.title = jsonObj1.getString(TITLE);
				entity.pic = jsonObj1.getString(PIC);
				entity.content = jsonObj1.getString(CONTENT);
				entity.huifucount = jsonObj1.getString(HUIFUCOUNT);
				entity.time = jsonObj1.getString(TIME);

				listentity.mlist.add(entity);
			}
			
			// Daily figures come from info.totalweather.weatherinfo: the "weather" text plus the
			// high and low. Because this runs after the posts are built, a reply lacking weather
			// loses the posts too.
			JSONObject totalObject = infoObject.getJSONObject(TOTALWEATHER);
			JSONObject todayObject = totalObject.getJSONObject(WEATHERINFO);
			WeatherEntity weatherEntity = new WeatherEntity();
			weatherEntity.weather = todayObject.getString(WEATHER);
			weatherEntity.highTemp = todayObject.getString(TEMPHIG);
			weatherEntity.lowTemp = todayObject.getString(TEMPLow);
			
			// The current temperature comes from a separate object,
			// info.cureweather.weatherinfo.temp.
			JSONObject cureObject = infoObject.getJSONObject(CUREWEATHER);
			JSONObject cureweatherObject = cureObject.getJSONObject(WEATHERINFO);
			weatherEntity.currentTemp = cureweatherObject.getString(TEMP);
			
			listentity.weatherEntity = weatherEntity;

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
