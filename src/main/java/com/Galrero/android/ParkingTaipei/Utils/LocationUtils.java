/*
 * Picks a location provider: getBestProvider with enabledOnly true returns only an enabled
 * provider, judged against a default Criteria.
 */
package com.Galrero.android.ParkingTaipei.Utils;

import android.location.Criteria;
import android.location.LocationManager;

public class LocationUtils {

	/**
	 * @return The best enabled provider to ask for the last known location, or null if none is
	 *         enabled.
	 */
	public static String getLocationProvider(LocationManager locationManager) {
		return locationManager.getBestProvider(new Criteria(), true);
	}
}
