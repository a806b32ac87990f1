/*
 * Tells whether the device is online, from the connectivity service's active network.
 */
package com.Galrero.android.ParkingTaipei.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * @return True if a network is connected.
	 */
	public static boolean checkNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, read as offline; a network that is still connecting gives
		// false.
		return (info != null) && info.isConnected();
	}
}
