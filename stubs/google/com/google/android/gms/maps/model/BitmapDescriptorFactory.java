/*
 * Stand-in for Google Maps Android API v2's BitmapDescriptorFactory (a renderer that can't run
 * here).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
