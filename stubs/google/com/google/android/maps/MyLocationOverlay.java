/*
 * Stand-in for Google Maps API v1's MyLocationOverlay (a renderer and a device service that can't
 * run here). It hands on to Android's LocationManager and its GPS provider: while enabled it keeps
 * the provider's latest fix, and the runnables queued by runOnFirstFix run on a thread of their own
 * when the first fix comes, or at once on the caller's when there is one already.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;

/**
 * No location dot is drawn; the real overlay draws it.
 */
public class MyLocationOverlay extends Overlay {
	private LocationManager mLocationManager;
	private Location mLastFix;
	private ArrayList<Runnable> mFirstFixRunnables = new ArrayList<Runnable>();

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mLastFix = location;
			for (Runnable runnable : mFirstFixRunnables) {
				new Thread(runnable).start();
			}
			mFirstFixRunnables.clear();
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		// GPS only and always true; the real one also uses network location and returns false when
		// no provider is enabled.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				mLocationListener, Looper.getMainLooper());
		return true;
	}

	public void disableMyLocation() {
		mLocationManager.removeUpdates(mLocationListener);
	}

	public boolean runOnFirstFix(Runnable runnable) {
		if (mLastFix != null) {
			runnable.run();
			return true;
		}
		mFirstFixRunnables.add(runnable);
		return false;
	}

	public Location getLastFix() {
		return mLastFix;
	}

	public GeoPoint getMyLocation() {
		if (mLastFix == null) {
			return null;
		}
		return new GeoPoint((int) (mLastFix.getLatitude() * 1E6), (int) (mLastFix.getLongitude() * 1E6));
	}
}
