/*
 * Stand-in for Google Maps Android API v2's Marker (a renderer that can't run here): it keeps its
 * position, texts, icon and visibility, shows its info window through the map that holds it, and
 * leaves that map when removed.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private GoogleMap mMap;
	private MarkerOptions mOptions;
	private BitmapDescriptor mIcon;
	private boolean mVisible = true;

	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		mOptions = options;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public String getSnippet() {
		return mOptions.getSnippet();
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	/** What the host sees of the icon; the real API has no getter. */
	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
		if (!visible) {
			hideInfoWindow();
		}
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void showInfoWindow() {
		// Shown even for an invisible marker; the real one shows it only when visible.
		mMap.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		if (isInfoWindowShown()) {
			mMap.showInfoWindow(null);
		}
	}

	public void remove() {
		hideInfoWindow();
		mMap.getMarkers().remove(this);
	}

	public boolean isInfoWindowShown() {
		return mMap.getInfoWindowMarker() == this;
	}
}
