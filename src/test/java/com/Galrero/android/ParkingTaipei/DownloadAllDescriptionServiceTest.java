/*
 * Checks that stopping ParkingInfoActivity starts DownloadAllDescriptionService only when
 * 'lastupdate' in the 'preference' preferences lies on another day, and that the service rewrites
 * the data file and moves that time forward.
 */
package com.Galrero.android.ParkingTaipei;

import static com.Galrero.android.ParkingTaipei.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadAllDescriptionServiceTest {

	@Test
	public void stopOnAnotherDayRefreshesTheFileThatIsRead() throws Exception {
		feed(null);
		File file = downloadData();
		SharedPreferences prefs = app().getSharedPreferences("preference", 0);
		prefs.edit().putLong("lastupdate", System.currentTimeMillis()).commit();
		// A last update of now: stopping starts no service.
		launch(ParkingInfoActivity.class).pause().stop();
		assertNull(shadowOf(app()).getNextStartedService());

		long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000;
		prefs.edit().putLong("lastupdate", yesterday).commit();
		launch(ParkingInfoActivity.class).pause().stop();
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(DownloadAllDescriptionService.class.getName(), intent.getComponent().getClassName());

		// Deleted so that a non-empty file afterwards shows the service wrote it, at
		// downloadData's path and not under its own PARKING_DATA_FILENAME.
		file.delete();
		Robolectric.buildService(DownloadAllDescriptionService.class, intent).create();
		// The service finishes later, so the test waits for a newer stored time.
		waitFor(() -> prefs.getLong("lastupdate", 0) > yesterday);
		assertTrue(file.length() > 0);
		assertFalse(new File(app().getFilesDir(), DownloadAllDescriptionService.PARKING_DATA_FILENAME).exists());
		assertTrue(prefs.getLong("lastupdate", 0) > yesterday);
	}
}
