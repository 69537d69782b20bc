package com.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnect {
	private Context mContext = null;

	public CheckConnect(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns false only when neither the mobile nor the Wi-Fi network is connected or connecting.
	 */
	public Boolean checkConnectivity() {
		Boolean ret = true;
		ConnectivityManager connMan = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getNetworkInfo returns null for a network type the device lacks; that type counts as
		// not connected.
		NetworkInfo mobileInfo = connMan
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connMan
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Check for connectivity
		if ((mobileInfo == null || !mobileInfo.isConnectedOrConnecting())
				&& (wifiInfo == null || !wifiInfo.isConnectedOrConnecting())) {
			ret = false;
		}

		return ret;
	}
}
