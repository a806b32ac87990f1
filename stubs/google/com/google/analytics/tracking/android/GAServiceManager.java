/*
 * Stand-in for Google Analytics' GAServiceManager (an analytics service that can't run here): it
 * dispatches nothing.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static GAServiceManager sInstance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return sInstance;
	}

	public void setDispatchPeriod(int seconds) {
	}
}
