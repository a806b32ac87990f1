/*
 * Stand-in for Google Play services' GooglePlayServicesClient (a device service that can't run
 * here): the callbacks of a client's connection.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Declares no connect, disconnect or isConnected, unlike the real interface.
 */
public interface GooglePlayServicesClient {

	public interface ConnectionCallbacks {
		public void onConnected(Bundle connectionHint);

		public void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}
}
