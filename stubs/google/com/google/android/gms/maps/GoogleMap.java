/*
 * Stand-in for Google Maps Android API v2's GoogleMap (a renderer that can't run here). It keeps
 * its markers, camera and listeners, fires the camera listener when the camera moves, and shows a
 * marker's info window through the info-window adapter, inside the map's view. The click methods
 * at the end are the host's way to tap the map, as a user's finger would.
 */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface InfoWindowAdapter {
		public View getInfoWindow(Marker marker);

		public View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		public void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		public void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		public void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		public boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		public boolean onMyLocationButtonClick();
	}

	public interface CancelableCallback {
		public void onFinish();

		public void onCancel();
	}

	private FrameLayout mView;
	private FrameLayout mInfoWindowFrame;
	private Marker mInfoWindowMarker;
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private UiSettings mUiSettings = new UiSettings();
	// The camera of a new map: the whole world
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);

	private InfoWindowAdapter mInfoWindowAdapter;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnMapClickListener mOnMapClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;

	GoogleMap(FrameLayout view) {
		mView = view;
		mInfoWindowFrame = new FrameLayout(view.getContext());
		mInfoWindowFrame.setVisibility(View.GONE);
		view.addView(mInfoWindowFrame, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP));
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		return marker;
	}

	/** What the host sees of the markers; the real API has no getter. */
	public List<Marker> getMarkers() {
		return mMarkers;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Projection getProjection() {
		return new Projection(mCamera, mView);
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.mPosition;
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCamera);
		}
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		// The camera jumps and onFinish runs before this returns; the real map animates over time
		// and calls onFinish at the end, or onCancel if interrupted.
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/**
	 * Does nothing here; the real map shows the my-location dot and button.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	/** Shows the marker's info window, or hides the shown one when marker is null. */
	public void showInfoWindow(Marker marker) {
		mInfoWindowMarker = marker;
		mInfoWindowFrame.removeAllViews();
		mInfoWindowFrame.setVisibility(View.GONE);
		// With no adapter, or one that returns null from both methods, nothing is shown here; the
		// real map then shows a default window with the title and snippet.
		if ((marker == null) || (mInfoWindowAdapter == null)) {
			return;
		}
		View window = mInfoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			window = mInfoWindowAdapter.getInfoContents(marker);
		}
		if (window != null) {
			if (window.getParent() != null) {
				((ViewGroup) window.getParent()).removeView(window);
			}
			mInfoWindowFrame.addView(window);
			mInfoWindowFrame.setVisibility(View.VISIBLE);
		}
	}

	public Marker getInfoWindowMarker() {
		return mInfoWindowMarker;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		mOnMyLocationButtonClickListener = listener;
	}

	public void clickMarker(Marker marker) {
		// Only the info window opens here; by default the real map also moves the camera to the
		// marker.
		if ((mOnMarkerClickListener == null) || !mOnMarkerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}

	public void clickMap(LatLng point) {
		showInfoWindow(null);
		if (mOnMapClickListener != null) {
			mOnMapClickListener.onMapClick(point);
		}
	}

	public void clickInfoWindow() {
		if ((mOnInfoWindowClickListener != null) && (mInfoWindowMarker != null)) {
			mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
		}
	}

	public void clickMyLocationButton() {
		if (mOnMyLocationButtonClickListener != null) {
			mOnMyLocationButtonClickListener.onMyLocationButtonClick();
		}
	}
}
