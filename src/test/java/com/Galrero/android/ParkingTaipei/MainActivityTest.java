/*
 * Drives MainActivity under Robolectric against the served lots. Each test waits for the nine lots
 * to appear as markers on the Google map, then checks one area: which lots show in the viewport,
 * their icons, the selection of the nearest lot and its polled counts, taps on a marker, the map
 * and the info window, the directions intent, camera moves on location fixes, the drawer toggle,
 * or the no-network case. setUp calls feed(null) before every test. The helpers read markers by
 * title and join the three count fields into one slash-separated string.
 */
package com.Galrero.android.ParkingTaipei;

import static com.Galrero.android.ParkingTaipei.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.Galrero.android.ParkingTaipei.Fragments.ParkingMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		feed(null);
	}

	/**
	 * Downloads before launching so the activity finds the saved descriptions; the refresh test
	 * changes the feed between these two steps, so it calls them itself.
	 */
	private void start() throws Exception {
		downloadData();
		mActivity = launch(MainActivity.class).get();
	}

	private GoogleMap map() {
		return ((ParkingMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** The markers by title */
	private Map<String, Marker> markers() {
		// A TreeMap keeps markers in title order, so the string of visible titles has a fixed
		// order. Titles end in three underscores and the ID, so lots with the same name stay
		// apart.
		Map<String, Marker> markers = new TreeMap<String, Marker>();
		for (Marker marker : map().getMarkers()) {
			markers.put(marker.getTitle(), marker);
		}
		return markers;
	}

	private String icon(String title) {
		// Reads the icon back as a resource entry name, so the colours can be compared by name.
		return mActivity.getResources().getResourceEntryName(markers().get(title).getIcon().getResourceId());
	}

	private String counts() {
		// A field that has not been polled yet shows dashes, and waitForLots waits for them to go.
		return text(mActivity, R.id.text_placecount_1) + "/" + text(mActivity, R.id.text_placecount_2) + "/"
				+ text(mActivity, R.id.text_placecount_3);
	}

	/** Waits for the lots, and the selection's counts polled. */
	private void waitForLots() throws Exception {
		// Both conditions are needed: the markers come first, and the selected lot's counts fill
		// in only after a later poll.
		waitFor(() -> (map().getMarkers().size() == 9) && !counts().contains("-"));
	}

	@Test
	public void showsLotsInTheViewportAndSelectsTheNearest() throws Exception {
		lastLocation(cityHall());
		start();
		waitForLots();

		CameraPosition camera = map().getCameraPosition();
		// The camera goes to the last location at zoom 15.
		assertEquals(25.0375, camera.target.latitude, 1e-9);
		assertEquals(15, camera.zoom, 0);
		StringBuilder shown = new StringBuilder();
		for (Marker marker : markers().values()) {
			if (marker.isVisible()) {
				shown.append(marker.getTitle()).append(' ');
			}
		}
		// Only five of the nine lots fall inside the zoom-15 viewport around the last location;
		// the order is the TreeMap's title order, not distance.
		assertEquals("信義廣場停車場___002 國父紀念館停車場___007 市府轉運站停車場___001 松仁路路邊停車格___004 "
				+ "松高路地下停車場___003 ", shown.toString());
		assertEquals("img_parking_green_small", icon("市府轉運站停車場___001"));
		assertEquals("img_parking_orange_small", icon("信義廣場停車場___002"));
		assertEquals("img_parking_gray_small", icon("松仁路路邊停車格___004"));
		// The snippet holds the address and the fee joined by three underscores; the title and
		// snippet fields below show the parts before the underscores.
		assertEquals("台北市信義區松高路19號___小型車每小時60元\n08:00~24:00",
				markers().get("松高路地下停車場___003").getSnippet());
		// The nearest lot is selected, and its counts are asked for as for a tap
		assertTrue(map().getInfoWindowMarker().getTitle().startsWith("松高路地下停車場"));
		assertEquals("松高路地下停車場", text(mActivity, R.id.title));
		assertEquals("台北市信義區松高路19號", text(mActivity, R.id.snippet));
		// With counts of 0/0/3, the selected lot's icon turns red.
		assertEquals("0/0/3", counts());
		assertEquals("img_parking_red_small", icon("松高路地下停車場___003"));
	}

	@Test
	public void refreshMergesFreeSpacesIntoTheMarkers() throws Exception {
		lastLocation(cityHall());
		// The saved descriptions give lot 002 6 free cars, and the feed then answers 50, so a
		// green icon can only come from the refresh.
		feed(lots("002", "AVAILABLECAR", "6"));
		downloadData();
		// The free spaces change after the descriptions were saved
		feed(lots("002", "AVAILABLECAR", "50"));
		mActivity = launch(MainActivity.class).get();
		waitForLots();
		waitFor(() -> icon("信義廣場停車場___002").equals("img_parking_green_small"));
		// The lots set again take the place of the earlier ones, the selection moves with them
		assertEquals(9, map().getMarkers().size());
		assertTrue(map().getMarkers().contains(map().getInfoWindowMarker()));
	}

	@Test
	public void tapOnAMarkerPollsItsCountsAndTapOnTheMapClearsIt() throws Exception {
		lastLocation(cityHall());
		start();
		waitForLots();

		Marker marker = markers().get("市府轉運站停車場___001");
		map().clickMarker(marker);
		// A tap clears the counts to dashes at once and shows the name; the numbers arrive only
		// after the poll.
		assertEquals("--/--/--", counts());
		assertEquals("市府轉運站停車場", text(mActivity, R.id.title));
		waitFor(() -> counts().equals("135/42/7"));
		assertEquals("img_parking_green_small", icon("市府轉運站停車場___001"));

		map().clickMap(new LatLng(25.0375, 121.5637));
		assertEquals("--/--/--", counts());
		assertNull(map().getInfoWindowMarker());
		// Sleeping past a poll and then idling proves that no late answer for the cleared
		// selection fills the counts back in.
		Thread.sleep(300);
		idleFor(100);
		assertEquals("--/--/--", counts());
	}

	@Test
	public void infoWindowOpensTheDetailDialogAndItsDirections() throws Exception {
		lastLocation(cityHall());
		start();
		waitForLots();

		// The info window belongs to the nearest lot selected at start, so the dialog shows its
		// name, address and fee.
		map().clickInfoWindow();
		idleFor(100);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("松高路地下停車場\n\n台北市信義區松高路19號\n\n小型車每小時60元\n08:00~24:00",
				((TextView) shadowOf(dialog).getView()).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		// The positive button starts a view intent for directions from the last location to the
		// lot's marker, then dismisses the dialog.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		LatLng lot = markers().get("松高路地下停車場___003").getPosition();
		assertEquals("http://maps.google.com/maps?f=d&saddr=25.0375,121.5637&daddr=" + lot.latitude + ","
				+ lot.longitude, intent.getDataString());
		assertFalse(dialog.isShowing());

		map().clickInfoWindow();
		idleFor(100);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button only dismisses the dialog and starts no activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(100);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void directionsWithoutALocationOnlyToast() throws Exception {
		// No last location is set, so directions have no origin and only a toast appears.
		start();
		// The counts are not awaited here, and the marker is tapped by hand to select it.
		waitFor(() -> map().getMarkers().size() == 9);
		map().clickMarker(markers().get("市府轉運站停車場___001"));
		map().clickInfoWindow();
		idleFor(100);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertEquals("尚未選擇目標", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void locationMovesTheCamera() throws Exception {
		start();
		idleFor(100);
		// Without any location, the camera stays at latitude 0.
		assertEquals(0, map().getCameraPosition().target.latitude, 0);
		// No last location: the first update moves the camera
		fix(cityHall());
		idleFor(100);
		assertEquals(25.0375, map().getCameraPosition().target.latitude, 1e-9);
		assertEquals(15, map().getCameraPosition().zoom, 0);
		// Later updates don't, the my-location button does
		lastLocation(location(25.05, 121.52));
		fix(location(25.05, 121.52));
		idleFor(100);
		assertEquals(25.0375, map().getCameraPosition().target.latitude, 1e-9);
		// The my-location button centres on the last location, which is set here to the second
		// fix.
		map().clickMyLocationButton();
		assertEquals(25.05, map().getCameraPosition().target.latitude, 1e-9);
		assertEquals(121.52, map().getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void settingsItemOpensAndClosesTheDrawer() throws Exception {
		start();
		DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer);
		View list = mActivity.findViewById(R.id.list_navigation);
		RoboMenu menu = new RoboMenu(mActivity);
		// The menu has to be created first so that the settings item exists.
		assertTrue(mActivity.onCreateOptionsMenu(menu));
		MenuItem item = menu.findItem(R.id.action_settings);
		mActivity.onOptionsItemSelected(item);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(list));
		mActivity.onOptionsItemSelected(item);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(list));
	}

	/**
	 * Runs 100 frames of 16 ms and computes the drawer's scroll on each one, so the slide finishes
	 * before the open state is read.
	 */
	private static void settle(DrawerLayout drawer) {
		for (int i = 0; i < 100; i++) {
			idleFor(16);
			drawer.computeScroll();
		}
	}

	@Test
	public void withoutANetworkToastsAndLoadsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the activity report that there is no connection; the sleep
		// lets any background load end before the empty map is checked.
		shadowOf(cm).setActiveNetworkInfo(null);
		lastLocation(cityHall());
		start();
		Thread.sleep(300);
		idleFor(100);
		assertEquals("無網路服務，請確認網路狀態。", ShadowToast.getTextOfLatestToast());
		assertTrue(map().getMarkers().isEmpty());
	}
}
