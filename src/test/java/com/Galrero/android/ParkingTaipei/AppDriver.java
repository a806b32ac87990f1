/*
 * Test helpers acting as Android and the user: they serve lot data through FeedServer, edit the
 * default feed's XML, save the data file the app reads, set the device's last and live locations,
 * launch activities through StartApp.launch, and run the main looper while waiting. feed must run
 * before downloadData or any launch that reads the feed.
 */
package com.Galrero.android.ParkingTaipei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.Galrero.android.ParkingTaipei.Data.ParkingDataUtils;

import feedserver.FeedServer;
import host.StartApp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests do as Android and the user: the feed, the device's location, launches, waiting. */
public class AppDriver {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Serves the lots of the data file, or the stand-in's own file when null. */
	public static void feed(String xml) throws IOException {
		// A given string is written as UTF-8 to a new temp file, which is served instead of the
		// default data.
		File data = FeedServer.DEFAULT_DATA;
		if (xml != null) {
			data = File.createTempFile("lots", ".xml");
			Files.write(data.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		}
		FeedServer.start(data);
	}

	/** The served lots, with one tag of one lot's text replaced. */
	public static String lots(String id, String tag, String text) throws IOException {
		String xml = new String(Files.readAllBytes(FeedServer.DEFAULT_DATA.toPath()), StandardCharsets.UTF_8);
		// Plain text splicing, not XML parsing: it finds the lot's ID element and the first
		// opening tag after it, then replaces everything up to the next closing tag. For tag NAME,
		// start lands just past '<NAME>', since tag.length() + 2 counts '<' and '>'. The text goes
		// in as given, so escapes such as '&amp;' must be written out.
		int park = xml.indexOf("<ID>" + id + "</ID>");
		int start = xml.indexOf("<" + tag + ">", park) + tag.length() + 2;
		return xml.substring(0, start) + text + xml.substring(xml.indexOf("</" + tag + ">", start));
	}

	/** The data file that the first start downloads, from the served lots. */
	public static File downloadData() throws IOException {
		// Saved in the files folder under the name DownloadDataActivity uses, as if a first start
		// had downloaded it.
		File file = new File(app().getFilesDir(), DownloadDataActivity.PARKING_DATA_FILENAME);
		ParkingDataUtils.downloadParkingListXml(file);
		return file;
	}

	public static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	public static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** Taipei City Hall, among the served lots */
	public static Location cityHall() {
		return location(25.0375, 121.5637);
	}

	/**
	 * lastLocation sets what the GPS provider reports as last known; the method below sends a live
	 * update to whatever listens.
	 */
	public static void lastLocation(Location location) {
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	public static void fix(Location location) {
		shadowOf(locationManager()).simulateLocation(location);
	}

	public static <T extends Activity> ActivityController<T> launch(Class<T> cls) {
		return StartApp.launch(cls, null);
	}

	/** Runs the main looper, and lets the app's threads work, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about ten seconds, before failing; idling before each check
		// runs what background threads posted to the main thread.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Lets time pass on the main looper's clock, for animations and delayed work. */
	public static void idleFor(long millis) {
		// Advances the looper's clock instead of sleeping, running whatever falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
