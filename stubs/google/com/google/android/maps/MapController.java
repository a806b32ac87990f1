/*
 * Stand-in for Google Maps API v1's MapController (a renderer that can't run here): it moves and
 * zooms its map view at once; animateTo runs its runnable after the move.
 */
package com.google.android.maps;

public class MapController {
	private MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mMapView.setCamera(mMapView.getMapCenter(), zoomLevel);
	}

	public boolean zoomIn() {
		return setZoom(mMapView.getZoomLevel() + 1) != 0;
	}

	public boolean zoomOut() {
		return setZoom(mMapView.getZoomLevel() - 1) != 0;
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCamera(point, mMapView.getZoomLevel());
	}

	public void animateTo(GeoPoint point, Runnable runnable) {
		// Jumps at once; the real controller animates before running the runnable.
		setCenter(point);
		mMapView.post(runnable);
	}
}
