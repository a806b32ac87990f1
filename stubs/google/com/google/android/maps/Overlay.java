/*
 * Stand-in for Google Maps API v1's Overlay (a renderer that can't run here): a layer drawn over
 * the map that may take taps.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
