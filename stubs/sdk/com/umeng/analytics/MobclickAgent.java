// Stand-in for the Umeng analytics SDK's MobclickAgent: the calls the app makes do nothing;
// an event is only written to the log. Nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/**
	 * Umeng's onError turns on crash reporting; this one installs no handler.
	 */
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d(TAG, eventId + " " + map);
	}
}
