// Stand-in for the Baidu map SDK 1.x BMapManager (plain stand-in for the device): takes any key and gives
// the location manager; as the SDK's engine, it answers searches only while started (start until stop).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager mLocationManager;
	private boolean mStarted;

	public BMapManager(Context context) {
		mLocationManager = new MKLocationManager(context);
	}

	/** Any key is accepted; the code passes a null listener. */
	public boolean init(String key, Object listener) {
		return true;
	}

	public boolean start() {
		mStarted = true;
		return true;
	}

	public boolean stop() {
		mStarted = false;
		return true;
	}

	boolean isStarted() {
		return mStarted;
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
