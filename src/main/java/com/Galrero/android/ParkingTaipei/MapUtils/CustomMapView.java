/*
 * Extends the map view to tell a listener of zooms and pans: each draw compares the zoom level and
 * centre with those kept from the draw before, then keeps the new pair.
 */
package com.Galrero.android.ParkingTaipei.MapUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * MapView that reports pans and zooms. The map redraws after every move, so each draw compares
 * the zoom level and the centre with those of the draw before.
 */
public class CustomMapView extends MapView {
	private OnPanAndZoomListener mOnPanAndZoomListener;
	private GeoPoint mLastCenter;
	private int mLastZoom;

	public interface OnPanAndZoomListener {
		public void onZoom(int newZoom, int oldZoom);

		public void onPan();
	}

	public CustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPanListener(OnPanAndZoomListener listener) {
		mOnPanAndZoomListener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int zoom = getZoomLevel();
		GeoPoint center = getMapCenter();
		// The first draw reports nothing, as mLastCenter is still null; a draw that changes both
		// zoom and centre reports only onZoom.
		if ((mOnPanAndZoomListener != null) && (mLastCenter != null)) {
			if (zoom != mLastZoom) {
				mOnPanAndZoomListener.onZoom(zoom, mLastZoom);
			} else if ((center.getLatitudeE6() != mLastCenter.getLatitudeE6())
					|| (center.getLongitudeE6() != mLastCenter.getLongitudeE6())) {
				mOnPanAndZoomListener.onPan();
			}
		}
		// Stored even without a listener, so a listener set later compares against the latest
		// draw.
		mLastZoom = zoom;
		mLastCenter = center;
	}
}
