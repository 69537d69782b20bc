/*
 * Handles JPush broadcasts: a received notification is only logged, and an opened notification
 * starts PushMessageActivity, passing the message id from the notification's extra JSON under the
 * key "push". Registration, unregistration and custom-message actions are accepted and ignored.
 */
package com.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.shenyangbus.PushMessageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// The extra JSON is expected to hold a "mid" field. If it does not, or there is no extra
			// JSON, mid is "" and the activity still opens.
			String contentJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String mid = messageID(contentJson);
			Intent messageIntent = new Intent(context, PushMessageActivity.class);
			messageIntent.putExtra("push", mid);
			// A BroadcastReceiver's context is not an Activity, so starting an activity from it
			// requires FLAG_ACTIVITY_NEW_TASK.
			messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(messageIntent);
		}
	}

	private static String printMessage(Bundle bundle) {
		String string = null;
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {

			} else {
				string = bundle.getString(key);
			}
		}
		return string;
	}
	
	/**
	 * getString throws JSONException when "mid" is absent or the text is not a JSON object, and
	 * both cases are logged and leave the result "".
	 */
	private String messageID(String json) {
		String ret = "";
		// 没有附加数据的通知
		if (json == null) {
			return ret;
		}
		try {
			JSONObject obj = new JSONObject(json);
			ret = obj.getString("mid");
		} catch (JSONException e) {
			Log.e(TAG, "parse failed!" + e.toString());
		}
		
		return ret;
	}

}
