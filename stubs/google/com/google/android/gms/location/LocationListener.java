/*
 * Stand-in for Google Play services' location LocationListener (a device service that can't run
 * here).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	public void onLocationChanged(Location location);
}
