/*
 * Persists four app settings in one private SharedPreferences file: a point-display flag, an
 * upgrade flag, a nickname and a latitude/longitude pair. Every method opens that file and builds
 * its key by putting "prefix_id_" before the setting name. It then either reads with a fixed
 * default, or writes through an editor and commits synchronously. Save, load and delete for one
 * setting share a key, so a load after a delete returns the default again.
 */
package com.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.entity.LocationEntity;

public class DefaultPreference {
	/**
	 * The splash settings use a different file name, so their identical key prefix cannot collide
	 * with these keys.
	 */
	private static final String PREFS_NAME = "com.android.shenyangbus.preference";
	private static final String PREF_ID_KEY = "prefix_id_";
	
	private static final String NICKNAME = "nickname";
	private static final String UPGRADE = "upgrade";
	private static final String LOCATION_LAT = "lat";
	private static final String LOCATION_LNG = "lng";
	private static final String SHOWPOINT = "point";
	
	/**
	 * putBoolean unboxes ret, so passing null throws a NullPointerException; commit() writes to
	 * storage before it returns.
	 */
	public static void savePoint(Context context, Boolean ret) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		prefs.putBoolean(
				PREF_ID_KEY + SHOWPOINT, ret);
		prefs.commit();
	}
	
	/**
	 * Returns false when the flag was never saved or has been removed; the primitive result is
	 * boxed into the Boolean.
	 */
	public static Boolean loadPoint(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Boolean ret = prefs
				.getBoolean(PREF_ID_KEY + SHOWPOINT, false);
		return ret;
	}
	
	public static void saveUpgrade(Context context, Boolean ret) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		prefs.putBoolean(
				PREF_ID_KEY + UPGRADE, ret);
		prefs.commit();
	}
	
	public static Boolean loadUpgrade(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		Boolean ret = prefs
				.getBoolean(PREF_ID_KEY + UPGRADE, false);
		return ret;
	}
	
	/**
	 * Once the key is removed, loadUpgrade falls back to false.
	 */
	public static void deleUpgrade(Context context) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		prefs.remove(PREF_ID_KEY + UPGRADE);
		prefs.commit();
	}
	
	public static void saveNickname(Context context, String nickname) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		prefs.putString(
				PREF_ID_KEY + NICKNAME, nickname);
		prefs.commit();
	}
	
	/**
	 * Returns an empty string when no nickname is stored.
	 */
	public static String loadNickname(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String nickname = prefs
				.getString(PREF_ID_KEY + NICKNAME, "");
		return nickname;
	}
	
	public static void deleNickname(Context context) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		prefs.remove(PREF_ID_KEY + NICKNAME);
		prefs.commit();
	}
	
	/**
	 * Both coordinates go through one editor and one commit, so they are stored together; entity
	 * must not be null.
	 */
	public static void saveLocation(Context context, LocationEntity entity) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		prefs.putInt(
				PREF_ID_KEY + LOCATION_LAT, entity.lat);
		prefs.putInt(
				PREF_ID_KEY + LOCATION_LNG, entity.lng);
		prefs.commit();
	}
	
	/**
	 * Always builds a new entity, and absent keys give 0 for each field, so a location that was
	 * never saved reads as (0, 0).
	 */
	public static LocationEntity loadLocation(Context context) {
		LocationEntity entity = new LocationEntity();
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		entity.lat = prefs.getInt(PREF_ID_KEY + LOCATION_LAT, 0);
		entity.lng = prefs.getInt(PREF_ID_KEY + LOCATION_LNG, 0);
		return entity;
	}
	
	public static void deleLocation(Context context) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		prefs.remove(PREF_ID_KEY + LOCATION_LAT);
		prefs.remove(PREF_ID_KEY + LOCATION_LNG);
		prefs.commit();
	}
}
