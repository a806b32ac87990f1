/*
 * Tests how ParkingMapFragment shows lots as markers: setDataMarkList takes lots and marker
 * options in matching order, and icons reads each marker back as its icon name without the
 * 'img_parking_' prefix, or as 'hidden'. setUp places the camera by hand so the visible region is
 * fixed.
 */
package com.Galrero.android.ParkingTaipei.Fragments;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.Galrero.android.ParkingTaipei.Data.ParkingData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ParkingMapFragmentTest {
	private ParkingMapFragment mFragment;
	private GoogleMap mMap;
	/**
	 * Parallel lists: entry i of each describes the same lot.
	 */
	private ArrayList<ParkingData> mData = new ArrayList<ParkingData>();
	private ArrayList<MarkerOptions> mOptions = new ArrayList<MarkerOptions>();

	@Before
	public void setUp() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		mFragment = new ParkingMapFragment();
		// commitNow adds the fragment at once, and idling the looper runs posted setup before
		// getMap.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commitNow();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		mMap = mFragment.getMap();
		// No location: nothing is selected by itself
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(25, 121.5), 15)));
	}

	/**
	 * Positions are in microdegrees; the id is the lot's index in mData, and the title ends in
	 * '___' followed by that id.
	 */
	private void lot(int type, int availableCar, int latitudeE6, int longitudeE6) {
		ParkingData data = new ParkingData();
		data.setId(String.valueOf(mData.size()));
		data.setType(type);
		data.setAvailableCar(availableCar);
		data.setLatitude(latitudeE6);
		data.setLongitude(longitudeE6);
		mData.add(data);
		mOptions.add(new MarkerOptions().position(new LatLng(latitudeE6 / 1E6, longitudeE6 / 1E6))
				.title("lot___" + data.getId()).snippet("address___pay"));
	}

	private String icons() {
		mFragment.setDataMarkList(mData, mOptions);
		StringBuilder sb = new StringBuilder();
		for (Marker marker : mMap.getMarkers()) {
			sb.append(marker.isVisible() ? mFragment.getResources().getResourceEntryName(
					marker.getIcon().getResourceId()).replace("img_parking_", "") : "hidden").append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void iconsFollowTheFreeCarSpaces() {
		// 11 and 10 fall on either side of one tier boundary, 0 and -1 on either side of the next;
		// type 2 is gray whatever its count.
		lot(1, 11, 25000000, 121500000);
		lot(1, 10, 25000100, 121500000);
		lot(1, 0, 25000200, 121500000);
		lot(1, -1, 25000300, 121500000);
		lot(2, 50, 25000400, 121500000);
		assertEquals("green_small orange_small red_small gray_small gray_small", icons());
	}

	@Test
	public void onlyLotsInsideTheViewportShowUpToTheLimitPerGroup() {
		// The view's bounds come from the camera set in setUp.
		LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
		int topE6 = (int) (bounds.northeast.latitude * 1E6);
		lot(1, 5, topE6, 121500000);
		lot(1, 5, topE6 - 1, 121500000);
		// A lot at the north edge, as truncated to microdegrees, is hidden; one microdegree
		// further south shows.
		assertEquals("hidden orange_small", icons());

		// Counts are checked before they grow, so 16 of a group show
		mData.clear();
		mOptions.clear();
		for (int i = 0; i < 18; i++) {
			// Types 1 and 3 alternate, 18 of each, all inside the view.
			lot(1, 5, 25000000 + i, 121500000);
			lot(3, 5, 25000000 + i, 121500000);
		}
		// Markers come back in the order given, so the first 32 alternate and the last four, two
		// of each type, are hidden.
		assertEquals("orange_small gray_small ".repeat(16) + "hidden hidden hidden hidden", icons());
	}
}
