// Stand-in for the Baidu map SDK 1.x MapActivity (plain stand-in for the renderer): an Activity that hosts
// a MapView.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	/** The stand-in's MapView needs no engine, so this only accepts the manager. */
	public boolean initMapActivity(BMapManager manager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
