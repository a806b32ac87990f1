/*
 * Stand-in for Google Maps API v1's MapActivity (a renderer that can't run here): the activity
 * that holds a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
