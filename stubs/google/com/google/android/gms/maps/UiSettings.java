/*
 * Stand-in for Google Maps Android API v2's UiSettings (a renderer that can't run here): it draws
 * no controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	/**
	 * Ignored here; the real one toggles the compass.
	 */
	public void setCompassEnabled(boolean enabled) {
	}
}
