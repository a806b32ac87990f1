/*
 * Covers the first start: MainActivity finishes at once and opens DownloadDataActivity, which
 * saves the lots, records the update time and goes back to MainActivity, whose map then shows the
 * lots; with no network, MainActivity stays and shows a toast.
 */
package com.Galrero.android.ParkingTaipei;

import static com.Galrero.android.ParkingTaipei.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.Galrero.android.ParkingTaipei.Fragments.ParkingMapFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadDataActivityTest {

	@Test
	public void firstStartDownloadsTheLotsAndReturnsToTheMap() throws Exception {
		// Lot 008's name carries an escaped ampersand, which the title check at the end looks for.
		feed(lots("008", "NAME", "松智&amp;松勇停車場"));
		// MainActivity finishes in onCreate, so launch stops after create.
		assertTrue(launch(MainActivity.class).get().isFinishing());
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(DownloadDataActivity.class.getName(), intent.getComponent().getClassName());

		// Read before the launch, so a time stored by the download is at least this.
		long before = System.currentTimeMillis();
		ActivityController<DownloadDataActivity> download = launch(DownloadDataActivity.class);
		waitFor(() -> download.get().isFinishing());
		File file = new File(app().getFilesDir(), DownloadDataActivity.PARKING_DATA_FILENAME);
		assertTrue(file.length() > 0);
		assertTrue(app().getSharedPreferences("preference", 0).getLong("lastupdate", 0) >= before);
		intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

		MainActivity main = launch(MainActivity.class).get();
		ParkingMapFragment map = (ParkingMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map);
		// Markers arrive as the lots are parsed, hence the wait for all nine.
		waitFor(() -> map.getMap().getMarkers().size() >= 9);
		// The feed sends '&' raw; the app reads it as a space
		assertTrue(map.getMap().getMarkers().stream().anyMatch(m -> m.getTitle().equals("松智 松勇停車場___008")));
	}

	@Test
	public void firstStartWithoutANetworkToastsAndStays() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what NetworkUtils counts as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(launch(MainActivity.class).get().isFinishing());
		assertTrue(ShadowToast.showedToast("無網路服務，請檢查您的網路狀態再開啟程式。"));
		// No download screen is opened.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
