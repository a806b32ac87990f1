/*
 * Stand-in for Google Play services' LocationRequest (a device service that can't run here): the
 * stand-in client asks Android for every update, so a request carries no settings.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static LocationRequest create() {
		return new LocationRequest();
	}
}
