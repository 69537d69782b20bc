// Stand-in for the Baidu map SDK 1.x LocationListener (plain stand-in for the device): receives the fixes
// that MKLocationManager hands on from Android's own LocationManager.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
