/*
 * Stand-in for Google Play services' LocationClient (a device service that can't run here). It
 * hands on to Android's LocationManager and its GPS provider: connect() reports onConnected on the
 * main thread, getLastLocation() is the provider's last known location, and the updates that the
 * provider delivers go to the registered listener until disconnect().
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {
	private LocationManager mLocationManager;
	private ConnectionCallbacks mConnectionCallbacks;
	private android.location.LocationListener mListener;

	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		// failedListener is never called; the real client calls it when connecting fails.
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mConnectionCallbacks = callbacks;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mConnectionCallbacks.onConnected(null);
			}
		});
	}

	public Location getLastLocation() {
		return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void disconnect() {
		if (mListener != null) {
			mLocationManager.removeUpdates(mListener);
			mListener = null;
		}
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		mListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		// The request's settings are ignored; the real client honours its interval and priority.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mListener,
				Looper.getMainLooper());
	}
}
