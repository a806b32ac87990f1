/*
 * Shows parking lots as map markers and colours each one by its available spaces. Only markers
 * inside the visible region are shown, up to a cap per kind, and one selected marker keeps its
 * info window open. onResume sets up the map and its listeners once, moves the camera to any known
 * location and connects the location client. onConnected then reads the last location and requests
 * updates, and onPause disconnects. Callers pass parallel lists to setDataMarkList and learn about
 * selections through OnMarkerSelectListener. They push the selected lot's live count back with
 * updateCurrentMarker. Every camera change reruns the viewport pass.
 */
package com.Galrero.android.ParkingTaipei.Fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Galrero.android.ParkingTaipei.Data.ParkingData;
import com.Galrero.android.ParkingTaipei.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;

public class ParkingMapFragment extends SupportMapFragment implements LocationListener {
	
	private static final String TAG = "ParkingMapFragment";
	
	/**
	 * Icon thresholds: more than 10 spaces is green, 1 to 10 is orange, exactly 0 is red, and
	 * anything else is gray.
	 */
	public static final int THRESHOLD_MANY = 10;
	public static final int THRESHOLD_FEW = 0;
	
	public static final int INDEX_MANY = 0;
	public static final int INDEX_FEW = 1;
	public static final int INDEX_NO = 2;
	public static final int INDEX_NA = 3;
	public static final int INDEX_STATIC = 4;
	
	private static final int MAX_DISPLAY_ITEM = 15;
	
	/**
	 * Distance in metres to the nearest candidate found so far; it is only meaningful during one
	 * viewport pass.
	 */
	private float mDistanceFromNow;
	
	private GoogleMap mMap;
	private LocationClient mLocationClient;
	private ArrayList<ParkingData> mDataList;
	private ArrayList<Marker> mMarkList;
	private Marker mSelectedMarker;
	/**
	 * Count shown on the selected marker. -1 means unknown, which gives the gray icon.
	 */
	private int mCurrentCount;
	private Location mCurrLocation;
	private OnMarkerSelectListener mOnMarkerSelectListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	
	/**
	 * Small icons, chosen by getBitmapDescriptor.
	 */
	private BitmapDescriptor mManyBD;
	private BitmapDescriptor mFewBD;
	private BitmapDescriptor mNoBD;
	private BitmapDescriptor mNaBD;
	private BitmapDescriptor mManyBD_L;
	private BitmapDescriptor mFewBD_L;
	private BitmapDescriptor mNoBD_L;
	private BitmapDescriptor mNaBD_L;
	
	private OnCameraChangeListener mOnCameraChangeListener = new OnCameraChangeListener() {
		@Override
		public void onCameraChange(CameraPosition position) {
			// Passes true so that entries whose type isn't 1 are counted against their own cap
			// instead of all being hidden.
			showVisiableMarker(true, MAX_DISPLAY_ITEM);
		}
	};
    
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener = new OnMyLocationButtonClickListener() {
    	@Override
		public boolean onMyLocationButtonClick() {
			// Refreshes the location before recentring. Returning false lets the map also run its
			// default my-location behaviour.
			if (mLocationClient != null) {
				mCurrLocation = mLocationClient.getLastLocation();
			}
			changeCameraToCurrentLocation(true);
			return false;
		}
	};
    
    private ConnectionCallbacks mConnectionCallbacks = new ConnectionCallbacks() {
		@Override
		public void onDisconnected() {}
		
		@Override
		public void onConnected(Bundle bundle) {
			// getLastLocation can return null. changeCameraToCurrentLocation ignores a null
			// location, and onLocationChanged fills it later.
			mCurrLocation = mLocationClient.getLastLocation();
			changeCameraToCurrentLocation(false);
			mLocationClient.requestLocationUpdates(LocationRequest.create(), ParkingMapFragment.this);
		}
	};
	
	private OnConnectionFailedListener mOnConnectionFailedListener = new OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {}
	};
	
	private OnMarkerClickListener mOnMarkerClickListener = new OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Restores the previous marker's icon from its stored count before the selection
			// moves.
			if (mSelectedMarker != null) {
				mSelectedMarker.setIcon(getBitmapDescriptor(mCurrentCount, false));
			}
			// The new selection shows the gray icon until updateCurrentMarker supplies its count.
			mCurrentCount = -1;
			mSelectedMarker = marker;
			mSelectedMarker.setVisible(false);
			mSelectedMarker.setIcon(getBitmapDescriptor(mCurrentCount, false));
			mSelectedMarker.setVisible(true);
			marker.showInfoWindow();
			if (mOnMarkerSelectListener != null) {
				mOnMarkerSelectListener.onMarkerSelect(marker);
			}
			// Returning true consumes the tap, so the map does not run its default marker
			// handling; the info window is opened explicitly above.
			return true;
		}
	};
	
	private OnMapClickListener mOnMapClickListener = new OnMapClickListener() {
		@Override
		public void onMapClick(LatLng latLng) {
			// Deselects the marker and restores its count-based icon.
			if (mSelectedMarker != null) {
				mSelectedMarker.setIcon(getBitmapDescriptor(mCurrentCount, false));
				mSelectedMarker.hideInfoWindow();
				mCurrentCount = -1;
				mSelectedMarker = null;
			}
			if (mOnMarkerSelectListener != null) {
				// The listener receives null on every map tap, even when nothing was selected.
				mOnMarkerSelectListener.onMarkerSelect(null);
			}
		}
	};
	
	private OnInfoWindowClickListener mInfoWindowClickListener = new OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick(Marker marker) {
			// Forwards to the caller's listener if one has been set.
			if (mOnInfoWindowClickListener != null) {
				mOnInfoWindowClickListener.onInfoWindowClick(marker);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Loaded before super.onCreateView so the icons already exist when map callbacks start to
		// use them.
		mManyBD = BitmapDescriptorFactory.fromResource(R.drawable.img_parking_green_small);
		mFewBD = BitmapDescriptorFactory.fromResource(R.drawable.img_parking_orange_small);
		mNoBD = BitmapDescriptorFactory.fromResource(R.drawable.img_parking_red_small);
		mNaBD = BitmapDescriptorFactory.fromResource(R.drawable.img_parking_gray_small);
		mManyBD_L = BitmapDescriptorFactory.fromResource(R.drawable.img_parking_green);
		mFewBD_L = BitmapDescriptorFactory.fromResource(R.drawable.img_parking_orange);
		mNoBD_L = BitmapDescriptorFactory.fromResource(R.drawable.img_parking_red);
		mNaBD_L = BitmapDescriptorFactory.fromResource(R.drawable.img_parking_gray);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		// Uses the location kept from an earlier session. On the first resume it is null, so the
		// camera moves only once onConnected runs.
		changeCameraToCurrentLocation(false);
		setUpLocationClientIfNeeded();
		mLocationClient.connect();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// onResume connects again
		mLocationClient.disconnect();
	}
	
	/**
	 * dataList and markList must have the same length and order, because showVisiableMarker pairs
	 * them by index. mMap must already be set up by onResume, or addMarker throws. Markers start
	 * hidden so the viewport pass decides which ones show. The markers set before leave the map,
	 * and the selection moves to the new marker of the same lot.
	 */
	public void setDataMarkList(ArrayList<ParkingData> dataList, ArrayList<MarkerOptions> markList) {
		mDataList = dataList;
		// The old Marker objects are removed below, so the selection is matched again by title.
		String selectedTitle = (mSelectedMarker != null) ? mSelectedMarker.getTitle() : null;
		if (mMarkList == null) {
			mMarkList = new ArrayList<Marker>();
		} else {
			for (Marker marker : mMarkList) {
				marker.remove();
			}
			mMarkList.clear();
		}
		for(MarkerOptions mo : markList) {
			Marker marker = mMap.addMarker(mo);
			marker.setVisible(false);
			mMarkList.add(marker);
			// When nothing was selected, equals(null) is false and no marker matches.
			if (marker.getTitle().equals(selectedTitle)) {
				mSelectedMarker = marker;
			}
		}
		showVisiableMarker(true, MAX_DISPLAY_ITEM);
	}
	
	public void setOnMarkerSelectListener(OnMarkerSelectListener l) {
		mOnMarkerSelectListener = l;
	}
	
	public void setOnInfoClickListener(OnInfoWindowClickListener l) {
		mOnInfoWindowClickListener = l;
		// Once the map exists, the caller's listener is installed directly in place of the
		// forwarding one. Before that, the field lets the forwarding listener reach it after
		// setup.
		if (mMap != null) {
			mMap.setOnInfoWindowClickListener(l);
		}
	}
	
	public Location getCurrentLocation() {
		return mCurrLocation;
	}
	
	public void updateCurrentMarker(int count) {
		if (mSelectedMarker != null) {
			// Applies the icon for a type-1 lot. For example, 12 gives green, 5 orange, 0 red and
			// -1 gray. The count is stored so that later icon restores reuse it.
			mSelectedMarker.setIcon(getBitmapDescriptor(count, false));
			mSelectedMarker.showInfoWindow();
			mCurrentCount = count;
		}
	}
	
	/**
	 * When isStatic is false, staticCount starts above max, so entries whose type isn't 1 always
	 * fail the limit check.
	 */
	private void showVisiableMarker(boolean isStatic, int max) {
		ArrayList<ParkingData> dataList = mDataList;
		ArrayList<Marker> markerList = mMarkList;
		if ((dataList == null) || (mMap == null)) {
			return;
		}
		Marker target = null;
		// Visible bounds in microdegrees, matching the data coordinates
		VisibleRegion vRegion = mMap.getProjection().getVisibleRegion();
		// Truncates to int. For example, 25.0478 becomes 25047800.
		int topE6 = (int) (vRegion.latLngBounds.northeast.latitude * 1E6);
		int bottomE6 = (int) (vRegion.latLngBounds.southwest.latitude * 1E6);
		int rightE6 = (int) (vRegion.latLngBounds.northeast.longitude * 1E6);
		int leftE6 = (int) (vRegion.latLngBounds.southwest.longitude * 1E6);
		int instantCount = 0;
		int staticCount = isStatic ? 0 : (max + 1);
		ParkingData data = null;
		Marker marker = null;
		int lat = 0;
		int lon = 0;
		int size = dataList.size();
		for (int i = 0; i < size; i++) {
			data = dataList.get(i);
			marker = markerList.get(i);
			lat = data.getLatitude();
			lon = data.getLongitude();
			// The bounds are strict, so a lot lying exactly on the viewport edge is hidden.
			if ((lat <= bottomE6) || (lat >= topE6) || (lon <= leftE6) || (lon >= rightE6)) {
				marker.setVisible(false);
				continue;
			}
			int type = data.getType();
			// Each counter starts at 0 and passes while it is <= max, so up to max + 1 lots of
			// each kind show. With max 15, that is 16.
			if (!((type == 1) && (instantCount <= max)
					|| (type != 1) && (staticCount <= max))) {
				marker.setVisible(false);
				continue;
			}
			marker.setVisible(true);
			// Lots whose type isn't 1 always get the gray icon, whatever their count.
			marker.setIcon(getBitmapDescriptor(data.getAvailableCar(), data.getType() != 1));
			// The nearest-lot search runs only when a location is known and nothing is selected.
			if ((mCurrLocation != null) && (mSelectedMarker == null)) {
				if (target == null) {
					target = marker;
					LatLng pos = target.getPosition();
					float[] results = new float[3];
					Location.distanceBetween(mCurrLocation.getLatitude(), mCurrLocation.getLongitude(), 
							pos.latitude, pos.longitude, results);
					mDistanceFromNow = results[0];
				} else {
					LatLng pos = marker.getPosition();
					float[] results = new float[3];
					Location.distanceBetween(mCurrLocation.getLatitude(), mCurrLocation.getLongitude(), 
							pos.latitude, pos.longitude, results);
					// The first visible lot is taken as the starting candidate. After that, a
					// distance of exactly 0 never replaces the candidate.
					if ((results[0] != 0) && (mDistanceFromNow > results[0])) {
						target = marker;
						mDistanceFromNow = results[0];
					}
				}
			}
			if (type == 1) {
				instantCount++;
			} else {
				staticCount++;
			}
		}
		
		// The nearest marker is selected automatically with count -1 (NA icon) until
		// updateCurrentMarker runs, and handed on as a tap is.
		if (mSelectedMarker == null) {
			// target is still null when no location is known or no lot is visible, and then the
			// selection stays empty.
			mSelectedMarker = target;
			mCurrentCount = -1;
			if ((target != null) && (mOnMarkerSelectListener != null)) {
				mOnMarkerSelectListener.onMarkerSelect(target);
			}
		}
		if (mSelectedMarker != null) {
			// Reapplies the selected icon, because the loop may have overwritten it with the
			// data's count. It also forces the marker visible even when it is off-screen or over
			// the cap.
			mSelectedMarker.setIcon(getBitmapDescriptor(mCurrentCount, false));
			mSelectedMarker.setVisible(true);
			mSelectedMarker.showInfoWindow();
		}
	}
	
	private BitmapDescriptor getBitmapDescriptor(int available, boolean isStatic) {
		// The gray default covers negative counts, such as the -1 used for an unknown count.
		BitmapDescriptor result = mNaBD;
		if (isStatic) {
			result = mNaBD;
		} else if (available > THRESHOLD_MANY) {
			result = mManyBD;
		} else if (available > THRESHOLD_FEW) {
			result = mFewBD;
		} else if (available == THRESHOLD_FEW) {
			result = mNoBD;
		}
		return result;
	}
	
	private void setUpMapIfNeeded() {
        if (mMap == null) {
        	// getMap can return null while the map isn't ready. The listeners are then wired on a
        	// later resume, and only once.
        	mMap = getMap();
            if (mMap != null) {
            	mMap.setOnMyLocationButtonClickListener(mOnMyLocationButtonClickListener);
            	mMap.setMyLocationEnabled(true);
            	UiSettings uiSettings = mMap.getUiSettings();
            	uiSettings.setCompassEnabled(true);
            	mMap.setOnCameraChangeListener(mOnCameraChangeListener);
            	mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
            	mMap.setOnInfoWindowClickListener(mInfoWindowClickListener);
            	mMap.setOnMarkerClickListener(mOnMarkerClickListener);
            	mMap.setOnMapClickListener(mOnMapClickListener);
            }
        }
    }
	
	private void setUpLocationClientIfNeeded() {
        if (mLocationClient == null) {
        	// Created once and reused across the connect and disconnect calls in onResume and
        	// onPause.
        	mLocationClient = new LocationClient(getActivity(), mConnectionCallbacks, mOnConnectionFailedListener);
        }
    }
	
	private void changeCameraToCurrentLocation(boolean isAnimate) {
		if ((mCurrLocation != null) && (mMap != null)) {
			CameraPosition cp = new CameraPosition.Builder()
				.target(new LatLng(mCurrLocation.getLatitude(), mCurrLocation.getLongitude()))
				.zoom(15)
				.build();
			
			// The my-location button animates the camera. The other callers jump straight to zoom
			// 15.
			if (isAnimate) {
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), null);
			} else {
				mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
			}
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix is used. Later updates leave mCurrLocation and the camera unchanged.
		if (mCurrLocation == null) {
			mCurrLocation = location;
			changeCameraToCurrentLocation(false);
		}
	}
	
	/**
	 * One inflated view is reused for every marker. getInfoWindow returns null, so the map draws
	 * its default frame around getInfoContents.
	 */
	class CustomInfoWindowAdapter implements InfoWindowAdapter {
		private View mWindow;
		private TextView mTitle;
		private TextView mSnippet;
		
		public CustomInfoWindowAdapter() {
			mWindow = getActivity().getLayoutInflater().inflate(R.layout.bubble_content, null);
			mTitle = (TextView) mWindow.findViewById(R.id.title);
			mSnippet = (TextView) mWindow.findViewById(R.id.snippet);
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			int last;
			String title = marker.getTitle();
			last = title.indexOf("___");
			// Shows only the text before "___". For example, the title "Lot A___x" shows "Lot A".
			// A missing separator makes subSequence throw.
			mTitle.setText(title.subSequence(0, last));
			
			String snippet = marker.getSnippet();
			last = snippet.indexOf("___");
			mSnippet.setText(snippet.subSequence(0, last));
			return mWindow;
		}
    }
	
	/**
	 * Receives the tapped or auto-selected marker, or null after a tap on empty map.
	 */
	public interface OnMarkerSelectListener {
		public void onMarkerSelect(Marker marker);
	}
}
