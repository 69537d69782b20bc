/*
 * Saves, reads and clears a single splash record of three strings (id, url, url_location) in its
 * own private SharedPreferences file, with keys such as "prefix_id_url". All three fields are
 * written or removed through a single editor and one commit, so they change together.
 */
package com.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.entity.SplashEntity;

public class SplashPreferences {
	private static final String PREFS_NAME = "com.android.shenyangbus.splashPreference";//文件名称
	private static final String PREF_ID_KEY = "prefix_id_";

	private static final String ID = "id";
	private static final String URL = "url";
	private static final String URL_LOC = "url_loc";

	public static void saveSplash(Context context, SplashEntity entity) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		prefs.putString(PREF_ID_KEY + ID, entity.id);
		prefs.putString(PREF_ID_KEY + URL, entity.url);
		prefs.putString(PREF_ID_KEY + URL_LOC, entity.url_location);
		prefs.commit();
	}

	/**
	 * Each field is null when its key is absent, so before any save or after delSplash the
	 * returned entity is non-null but holds three nulls.
	 */
	public static SplashEntity loadSplash(Context context) {
		SplashEntity entity = new SplashEntity();
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		entity.id = prefs.getString(PREF_ID_KEY + ID, null);
		entity.url = prefs.getString(PREF_ID_KEY + URL, null);
		entity.url_location = prefs.getString(PREF_ID_KEY + URL_LOC, null);
		return entity;
	}
	
	public static void delSplash(Context context) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		prefs.remove(PREF_ID_KEY + ID);
		prefs.remove(PREF_ID_KEY + URL);
		prefs.remove(PREF_ID_KEY + URL_LOC);
		prefs.commit();
	}
}
