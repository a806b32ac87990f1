/*
 * Stand-in for Google Maps API v1's Projection (a renderer that can't run here): screen pixels of
 * the map view to and from points, in Web Mercator.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	public Point toPixels(GeoPoint in, Point out);

	public GeoPoint fromPixels(int x, int y);
}
