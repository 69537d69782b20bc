/*
 * Reads a push-message reply, set through setJson, into a PushMessageEntity: one original post
 * from info.bbs plus a page of replies from info.data. The post is filled like a forum row
 * (cellindex 1, nickname as title, busline included). Each reply is filled like a reply row
 * (cellindex 2, only nickname, content and time). A blank or "error" info.result, or any logged
 * JSONException, yields null.
 */
package com.android.json;

import android.util.Log;

import com.android.entity.PinglunEntity;
import com.android.entity.PushMessageEntity;
import com.android.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 解析推送消息里的中间部分
 */
public class JsonPushMessageParserImpl {

	private String TAG = "JsonHuiFuParserImpl";

	// "info"包裹的最外层
	private String INFO = "info";
	// 在"info"中
	private String RESULT = "result";
	private String DATA = "data";
	private String PAGE = "page";
	private String TOTAL = "total";
	private String PAGE_COUNT = "pagecount";
	private String BBS = "bbs";

	// bbs中
	private String ID = "id";
	private String NICKNAME = "nickname";
	private String PIC = "pic";
	private String TIME = "time";
	private String CONTENT = "content";
	private String HUIFUCOUNT = "huifucount";
	private String BUSLINE = "busline";

	private String json;

	public JsonPushMessageParserImpl() {
	}

	public PushMessageEntity parse() {

		PushMessageEntity listentity = new PushMessageEntity();

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);

			JSONObject infoObject = jsonObject.getJSONObject(INFO);
			String result = infoObject.getString(RESULT);

			if (StringUtils.isBlank(result)
					|| result.equalsIgnoreCase("error")) {
				return null;
			}

			// The post is read before the counters and replies, so a missing "bbs" key fails the
			// whole parse even when the reply list is well formed.
			JSONObject bbsObject = infoObject.getJSONObject(BBS);
			PinglunEntity bbsEntity = new PinglunEntity();

			bbsEntity.id = bbsObject.getString(ID);
			bbsEntity.cellindex = 1;
			bbsEntity.title = bbsObject.getString(NICKNAME);
			bbsEntity.pic = bbsObject.getString(PIC);
			bbsEntity.content = bbsObject.getString(CONTENT);
			bbsEntity.huifucount = bbsObject.getString(HUIFUCOUNT);
			bbsEntity.time = bbsObject.getString(TIME);
			bbsEntity.busline = bbsObject.getString(BUSLINE);

			listentity.bbsEntity = bbsEntity;

			listentity.page = infoObject.getInt(PAGE);
			listentity.total = infoObject.getInt(TOTAL);
			listentity.pagecount = infoObject.getInt(PAGE_COUNT);

			JSONArray dataArray = infoObject.getJSONArray(DATA);

			// An empty "data" array still returns the entity with its post and counters, just
			// adding no replies.
			for (int i = 0; i < dataArray.length(); i++) {
				PinglunEntity entity = new PinglunEntity();
				JSONObject jsonObj1 = dataArray.getJSONObject(i);

				entity.cellindex = 2;

				entity.title = jsonObj1.getString(NICKNAME);
				entity.content = jsonObj1.getString(CONTENT);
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
