/*
 * Stand-in for Google Maps Android API v2's VisibleRegion (a renderer that can't run here): the
 * bounds of what the camera shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
