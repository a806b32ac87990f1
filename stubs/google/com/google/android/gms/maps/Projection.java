/*
 * Stand-in for Google Maps Android API v2's Projection (a renderer that can't run here). The
 * visible region is worked out from the camera and the map view's size, in Web Mercator with
 * 256 dp tiles, as the real map lays out its tiles.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private CameraPosition mCamera;
	private View mView;

	Projection(CameraPosition camera, View view) {
		mCamera = camera;
		mView = view;
	}

	/**
	 * Only the bounds are filled; the real region also gives the corners nearLeft, nearRight,
	 * farLeft and farRight.
	 */
	public VisibleRegion getVisibleRegion() {
		float density = mView.getResources().getDisplayMetrics().density;
		// The world's width in pixels at this zoom
		double world = 256 * density * Math.pow(2, mCamera.zoom);
		double x = (mCamera.target.longitude + 180) / 360 * world;
		double y = mercatorY(mCamera.target.latitude) * world;
		double halfWidth = mView.getWidth() / 2.0;
		double halfHeight = mView.getHeight() / 2.0;
		LatLng southwest = new LatLng(latitude((y + halfHeight) / world),
				(x - halfWidth) / world * 360 - 180);
		LatLng northeast = new LatLng(latitude((y - halfHeight) / world),
				(x + halfWidth) / world * 360 - 180);
		return new VisibleRegion(new LatLngBounds(southwest, northeast));
	}

	/** 0 at the north edge of the world, 1 at the south edge */
	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double latitude(double mercatorY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
	}
}
