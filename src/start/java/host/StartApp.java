/*
 * The start command, not a test: Robolectric is the Android host that runs the app here. It starts
 * the feed replacement, gives the device a GPS fix near Taipei City Hall, launches the activity
 * named by the "activity" property (MainActivity unless named) from an empty app data folder,
 * follows the activities that the app starts, runs the main looper while the app's threads work,
 * then prints what the screen shows and saves it as target/screen-<activity>.png.
 * Run it with: mvn -q test -Dtest=StartApp [-Dactivity=ParkingInfoActivity]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Galrero.android.ParkingTaipei.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import feedserver.FeedServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes draw paint real pixels, which the saved image needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The feed is served before any launch, since the app downloads from it.
		FeedServer.start(FeedServer.DEFAULT_DATA);
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.0375);
		fix.setLongitude(121.5637);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		String name = System.getProperty("activity", "MainActivity");
		// The property is a class name in the app's package: ParkingInfoActivity becomes
		// com.Galrero.android.ParkingTaipei.ParkingInfoActivity.
		Intent intent = new Intent().setClassName(app, "com.Galrero.android.ParkingTaipei." + name);
		Activity activity = follow(intent, lm, fix);
		// getLocalClassName is the name relative to the app's package, so it compares with the
		// property directly.
		if (!activity.getLocalClassName().equals(name)) {
			// A first start returns to MainActivity; the user opens the named screen again
			activity = follow(intent, lm, fix);
		}

		View screen = activity.getWindow().getDecorView();
		System.out.println("screen of " + activity.getLocalClassName() + ":");
		printTexts(screen);
		System.out.println("lots shown on the map:");
		// A screen with a MapView under R.id.map_main lists overlay item titles; otherwise the map
		// is a fragment under R.id.map and its markers are listed.
		View map = activity.findViewById(R.id.map_main);
		if (map != null) {
			for (Overlay overlay : ((MapView) map).getOverlays()) {
				if (overlay instanceof ItemizedOverlay) {
					ItemizedOverlay<?> items = (ItemizedOverlay<?>) overlay;
					for (int i = 0; i < items.size(); i++) {
						System.out.println("  " + items.getItem(i).getTitle());
					}
				}
			}
		} else {
			SupportMapFragment fragment = (SupportMapFragment) ((android.support.v4.app.FragmentActivity) activity)
					.getSupportFragmentManager().findFragmentById(R.id.map);
			for (Marker marker : fragment.getMap().getMarkers()) {
				// Only visible markers print, each with its title, icon resource name and whether
				// its info window is open.
				if (marker.isVisible()) {
					System.out.println("  " + marker.getTitle() + " "
							+ activity.getResources().getResourceEntryName(marker.getIcon().getResourceId())
							+ (marker.isInfoWindowShown() ? " (selected)" : ""));
				}
			}
		}

		// The bitmap takes the decor view's laid-out size, and draw paints the whole view tree
		// into it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen-" + name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + png.getAbsolutePath());
	}

	/**
	 * Starts the intent's activity and follows the activities that the app starts until none has
	 * started for 5 seconds. Returns the last one.
	 */
	private static Activity follow(Intent intent, LocationManager lm, Location fix) throws Exception {
		// resumed records whether the current activity got past onCreate, which decides how it is
		// torn down.
		ActivityController<? extends Activity> controller = null;
		boolean resumed = false;
		// idle counts 100 ms rounds since the last activity start and resets on each start, so the
		// loop ends after 50 quiet rounds, about five seconds.
		for (int idle = 0; idle < 50; idle++) {
			if (intent != null) {
				System.out.println("start " + intent.getComponent().getShortClassName());
				// A finished activity is destroyed before the next one launches: paused and
				// stopped first if it was resumed, destroyed straight from create otherwise; one
				// still running is left as it is.
				if ((controller != null) && controller.get().isFinishing()) {
					(resumed ? controller.pause().stop() : controller).destroy();
				}
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				controller = launch(cls, intent);
				resumed = !controller.get().isFinishing();
				idle = 0;
			}
			// Ten quiet rounds after a start, about one second, the live location is sent; each
			// new start sends it again.
			if (idle == 10) {
				// The GPS fix comes a second after the start
				shadowOf(lm).simulateLocation(fix);
			}
			// Runs the work posted to the main thread, then sleeps so the app's background threads
			// can progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return controller.get();
	}

	/** Starts the activity as Android does: one that finishes in onCreate goes no further. */
	public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
		// create runs onCreate; an activity that calls finish there is never started, resumed or
		// made visible.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
		if (!controller.get().isFinishing()) {
			// A null bundle, as on a fresh start; visible attaches the window so views get laid
			// out and can be drawn.
			controller.start().postCreate(null).resume().visible();
		}
		return controller;
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if ((view instanceof TextView) && (((TextView) view).getText().length() > 0)) {
			// Line breaks become ' / ' so each text stays on one output line.
			System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " / "));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
