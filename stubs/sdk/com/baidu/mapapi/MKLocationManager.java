// Stand-in for the Baidu map SDK 1.x location manager (plain stand-in for the device): hands on the fixes
// of Android's own LocationManager (GPS and network providers) to the SDK's LocationListener.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
	private final LocationManager mManager;
	private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

	MKLocationManager(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (listener == null || mManager == null || mListeners.containsKey(listener)) {
			return;
		}
		android.location.LocationListener relay = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		mListeners.put(listener, relay);
		for (String provider : PROVIDERS) {
			if (!mManager.getAllProviders().contains(provider)) {
				continue;
			}
			try {
				mManager.requestLocationUpdates(provider, 0, 0, relay, Looper.getMainLooper());
				// the last fix the device already has comes first, as a device's first fix would
				final Location last = mManager.getLastKnownLocation(provider);
				if (last != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (mListeners.containsKey(listener)) {
								listener.onLocationChanged(last);
							}
						}
					});
				}
			} catch (SecurityException e) {
				// no location permission: no fixes
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener relay = mListeners.remove(listener);
		if (relay != null) {
			mManager.removeUpdates(relay);
		}
	}
}
