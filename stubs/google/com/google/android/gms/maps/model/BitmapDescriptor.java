/*
 * Stand-in for Google Maps Android API v2's BitmapDescriptor (a renderer that can't run here): it
 * names the drawable resource of a marker's icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	/**
	 * The real class has no such getter.
	 */
	public int getResourceId() {
		return mResourceId;
	}
}
