/*
 * Drives ParkingInfoActivity under Robolectric, with its CustomMapView and the
 * ParkingPlaceItemizedOverlay that holds the lots. The tests cover launch counts and the rating
 * dialog kept in shared preferences, centring on the last location or a fixed default, which lots
 * the overlay holds and how it caps them, taps that select a lot and poll its counts, the menu
 * animation, the first fix, panning, zooming, the home button, directions and the no-network
 * state. Every test launches through start, and tearDown takes the controller through pause, stop
 * and destroy.
 */
package com.Galrero.android.ParkingTaipei;

import static com.Galrero.android.ParkingTaipei.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.Galrero.android.ParkingTaipei.Data.ParkingData;
import com.Galrero.android.ParkingTaipei.Data.ParkingDataUtils;
import com.Galrero.android.ParkingTaipei.MapUtils.CustomMapView;
import com.Galrero.android.ParkingTaipei.MapUtils.ParkingPlaceItemizedOverlay;
import com.google.android.maps.OverlayItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ParkingInfoActivityTest {
	/**
	 * Kept so that tearDown, and the tests that restart the activity, can end it through its
	 * lifecycle.
	 */
	private ActivityController<ParkingInfoActivity> mController;
	private ParkingInfoActivity mActivity;
	private CustomMapView mMap;

	@Before
	public void setUp() throws Exception {
		feed(null);
	}

	@After
	public void tearDown() {
		// Stops the app's threads
		mController.pause().stop().destroy();
	}

	private void start() throws Exception {
		downloadData();
		mController = launch(ParkingInfoActivity.class);
		mActivity = mController.get();
		mMap = (CustomMapView) mActivity.findViewById(R.id.map_main);
	}

	private ParkingPlaceItemizedOverlay overlay() {
		// The lot overlay is the map's first overlay, and every helper reads items through it.
		return (ParkingPlaceItemizedOverlay) mMap.getOverlays().get(0);
	}

	private String titles() {
		StringBuilder sb = new StringBuilder();
		// Gives the titles in overlay order, joined by spaces; the assertions compare this exact
		// order.
		for (int i = 0; i < overlay().size(); i++) {
			sb.append(overlay().getItem(i).getTitle()).append(' ');
		}
		return sb.toString().trim();
	}

	private OverlayItem item(String title) {
		for (int i = 0; i < overlay().size(); i++) {
			if (overlay().getItem(i).getTitle().equals(title)) {
				return overlay().getItem(i);
			}
		}
		// Null when no item has the title.
		return null;
	}

	/** Waits for the lots around the default centre, laid out after the free spaces' refresh */
	private void waitForLots() throws Exception {
		// The first lot is held wherever the map is, so it leads the list even though it lies away
		// from the default centre.
		waitFor(() -> titles().equals("市府轉運站停車場 民權東路停車場"));
	}

	/** Starts, waits for the lots, then the first fix at City Hall and the lot it selects */
	private void firstFixAfterTheLots() throws Exception {
		start();
		waitForLots();
		fix(cityHall());
		// A filled info text shows that the fix has selected a lot; the further idling lets the
		// delayed work that follows run before the map is read.
		waitFor(() -> text(mActivity, R.id.text_info).length() > 0);
		idleFor(400);
	}

	private void touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and the position matter
		// to the map.
		mMap.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(String title) {
		Point point = mMap.getProjection().toPixels(item(title).getPoint(), null);
		touch(MotionEvent.ACTION_DOWN, point.x, point.y - 1);
		touch(MotionEvent.ACTION_UP, point.x, point.y - 1);
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
	}

	private int visibility(int id) {
		return mActivity.findViewById(id).getVisibility();
	}

	/** The switcher's latest text: Robolectric's ViewAnimator keeps its own index, so it stays in view 1 */
	private String switcher() {
		return ((TextView) ((TextSwitcher) mActivity.findViewById(R.id.text_address)).getChildAt(1)).getText()
				.toString();
	}

	private String startedActivity() {
		return shadowOf(app()).getNextStartedActivity().getDataString();
	}

	@Test
	public void startsCountAndTheRatingDialogShowsOnce() throws Exception {
		// Launch counts live in the preferences file named preference, under the key times; the
		// first start writes 1 and shows no dialog.
		SharedPreferences prefs = app().getSharedPreferences("preference", 0);
		start();
		assertEquals(1, prefs.getInt("times", 0));
		assertNull(ShadowDialog.getLatestDialog());
		mController.pause().stop().destroy();

		// A count of 20 stored before starting brings up the rating dialog.
		prefs.edit().putInt("times", 20).commit();
		start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("喜歡Mr.P嗎？", shadowOf(dialog).getTitle());
		dialog.findViewById(R.id.button_rating).performClick();
		assertEquals("market://details?id=com.Galrero.android.ParkingTaipei", startedActivity());
		dialog.findViewById(R.id.button_close).performClick();
		assertFalse(dialog.isShowing());
		mController.pause().stop().destroy();

		start();
		// After the dialog is closed, the next start shows no new one, so the latest dialog is
		// still the closed one.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void startCentresTheMapOnTheLastLocationElseTaipei() throws Exception {
		start();
		// With no last location, the map centres on a fixed point, shows the status text and hides
		// the home button.
		assertEquals(25071075, mMap.getMapCenter().getLatitudeE6());
		assertEquals(121559835, mMap.getMapCenter().getLongitudeE6());
		assertEquals(View.VISIBLE, visibility(R.id.textview_statusinfo));
		assertEquals(View.INVISIBLE, visibility(R.id.imagebutton_maphome));
		mController.pause().stop().destroy();

		lastLocation(cityHall());
		start();
		// A last location centres the map there, hides the status text and shows the home button.
		assertEquals(25037500, mMap.getMapCenter().getLatitudeE6());
		assertEquals(121563700, mMap.getMapCenter().getLongitudeE6());
		assertEquals(View.GONE, visibility(R.id.textview_statusinfo));
		assertEquals(View.VISIBLE, visibility(R.id.imagebutton_maphome));
		// With the location ready, the loaded data selects a lot by default
		waitFor(() -> text(mActivity, R.id.text_info).length() > 0);
	}

	@Test
	public void overlayHoldsTheFirstLotAndThoseInViewStaticOnesWhenShown() throws Exception {
		// Lot 008 is saved with 3 free cars and refreshed to 0, so only the refresh can give it
		// normal drawable 2.
		feed(lots("008", "AVAILABLECAR", "3"));
		downloadData();
		// The refresh brings new free spaces
		feed(lots("008", "AVAILABLECAR", "0"));
		start();
		waitForLots();
		waitFor(() -> item("民權東路停車場").getMarker(0) == overlay().getNormalDrawable(2));
		assertSame(overlay().getNormalDrawable(0), item("市府轉運站停車場").getMarker(0));

		ImageButton showStatic = (ImageButton) mActivity.findViewById(R.id.imagebutton_showstatic);
		// The button is dimmed to alpha 160 while static lots are hidden and set to 255 while they
		// show; each click adds or removes the roadside lot.
		assertEquals(160, showStatic.getDrawable().getAlpha());
		showStatic.performClick();
		assertEquals("市府轉運站停車場 民權東路停車場 敦化北路路邊停車格", titles());
		assertSame(overlay().getNormalDrawable(4), item("敦化北路路邊停車格").getMarker(0));
		assertEquals(255, showStatic.getDrawable().getAlpha());
		showStatic.performClick();
		assertEquals("市府轉運站停車場 民權東路停車場", titles());
		assertEquals(160, showStatic.getDrawable().getAlpha());
	}

	@Test
	public void overlayCapsEachKindOfLotAt41() throws Exception {
		// The first lot lies far from the default centre; 45 of each kind lie around it
		StringBuilder xml = new StringBuilder("<DATA><PARK><ID>0</ID><TYPE>1</TYPE><TW97X>302166</TW97X>"
				+ "<TW97Y>2771171</TW97Y></PARK>");
		// Odd i gives type 1 + 1*2 = 3 and even i gives type 1, so there are 45 of each. The X
		// coordinates step by one metre, which keeps all of them near one another.
		for (int i = 1; i <= 90; i++) {
			xml.append("<PARK><ID>" + i + "</ID><NAME>" + i + "</NAME><TYPE>" + (1 + i % 2 * 2) + "</TYPE><TW97X>"
					+ (306393 + i) + "</TW97X><TW97Y>2773702</TW97Y></PARK>");
		}
		feed(xml.append("</DATA>").toString());
		start();
		// The first lot plus 41 of the default kind make 42; showing the static lots adds 41 more,
		// for 83, not all 45.
		waitFor(() -> overlay().size() == 42);
		click(R.id.imagebutton_showstatic);
		assertEquals(83, overlay().size());
	}

	@Test
	public void tapOnALotSelectsItShowsItsTextsAndPollsItsCounts() throws Exception {
		start();
		waitForLots();
		tap("民權東路停車場");
		// The tap swaps the item to the selected drawable of the same index, and the counts show
		// placeholders until the poll.
		assertSame(overlay().getSelectedDrawable(0), item("民權東路停車場").getMarker(0));
		assertEquals("...", text(mActivity, R.id.text_placecount_1));
		assertEquals("--", text(mActivity, R.id.text_placecount_2));
		assertEquals("松山區/民權東路停車場\n\n小型車每小時40元\n\n立體停車場。\n資料來源：台北市政府交通局",
				text(mActivity, R.id.text_info));

		// The poll fills counts 2 and 3 and switches the address text to the name; the first count
		// appears only after the flip, and the switcher then moves on to the address.
		waitFor(() -> text(mActivity, R.id.text_placecount_3).equals("5") && switcher().equals("民權東路停車場"));
		assertEquals("20", text(mActivity, R.id.text_placecount_2));
		// The car count flips in
		idleFor(300);
		assertEquals("48", text(mActivity, R.id.text_placecount_1));
		waitFor(() -> switcher().equals("台北市松山區民權東路三段140號"));

		// Tapping the selected lot again toggles the detail scroll view; a click on the info text
		// also hides it.
		tap("民權東路停車場");
		assertEquals(View.VISIBLE, visibility(R.id.scrollview_detailinfo));
		tap("民權東路停車場");
		assertEquals(View.INVISIBLE, visibility(R.id.scrollview_detailinfo));
		tap("民權東路停車場");
		click(R.id.text_info);
		assertEquals(View.INVISIBLE, visibility(R.id.scrollview_detailinfo));

		// Another lot takes the selection; the first goes back to its normal drawable
		click(R.id.imagebutton_showstatic);
		// The roadside lot is in the overlay only while static lots show, so the click has to come
		// before the tap.
		tap("敦化北路路邊停車格");
		assertSame(overlay().getSelectedDrawable(4), item("敦化北路路邊停車格").getMarker(0));
		assertSame(overlay().getNormalDrawable(0), item("民權東路停車場").getMarker(0));
	}

	@Test
	public void menuTurnsInAndOutAndTheLogoOpensTheStore() throws Exception {
		start();
		// The menu is still invisible right after the click and visible after 600 ms of idling;
		// closing it reverses this.
		click(R.id.imagebutton_menu);
		assertEquals(View.INVISIBLE, visibility(R.id.layout_menu));
		idleFor(600);
		assertEquals(View.VISIBLE, visibility(R.id.layout_menu));
		click(R.id.imagebutton_close);
		idleFor(600);
		assertEquals(View.INVISIBLE, visibility(R.id.layout_menu));
		// The logo opens the publisher's page in the store app.
		click(R.id.image_logo);
		assertEquals("market://search?q=pub:GALRERO%20Inc.", startedActivity());
	}

	@Test
	public void firstFixShowsHomeMovesTheMapAndSelectsALot() throws Exception {
		firstFixAfterTheLots();
		assertEquals(View.GONE, visibility(R.id.textview_statusinfo));
		assertEquals(View.VISIBLE, visibility(R.id.imagebutton_maphome));
		assertEquals(25037500, mMap.getMapCenter().getLatitudeE6());
		// After the fix, the map centres on it and the overlay holds the first lot and the three
		// lots near it.
		assertEquals("市府轉運站停車場 信義廣場停車場 松高路地下停車場 國父紀念館停車場", titles());
		// The default lot is the overlay's second item when the fix came
		assertTrue(text(mActivity, R.id.text_info).contains("民權東路停車場"));
	}

	@Test
	public void panZoomAndHomeRefreshTheLotsAndDirectionLeadsToTheSelected() throws Exception {
		firstFixAfterTheLots();
		// A drag to the south-east brings the map north-west, to Taipei Main Station
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, 109 * i, 26.5f * i);
		}
		touch(MotionEvent.ACTION_UP, 1090, 265);
		idleFor(100);
		assertEquals("市府轉運站停車場 台北車站地下停車場", titles());

		// The home button centres on the fix again and reloads the same four lots.
		click(R.id.imagebutton_maphome);
		idleFor(100);
		assertEquals(25037500, mMap.getMapCenter().getLatitudeE6());
		assertEquals("市府轉運站停車場 信義廣場停車場 松高路地下停車場 國父紀念館停車場", titles());

		View zoomOut = ((ViewGroup) mMap.getChildAt(0)).getChildAt(0);
		// Each of the three clicks zooms out one level, ending at 13, which brings a farther lot
		// into view.
		for (int i = 0; i < 3; i++) {
			zoomOut.performClick();
			idleFor(100);
		}
		assertEquals(13, mMap.getZoomLevel());
		assertTrue(titles().contains("大安森林公園地下停車場"));

		click(R.id.imagebutton_direction);
		// The direction button leads from the fix to the selected lot, the description at index 7;
		// the URL divides its micro-degrees by 1e6.
		ParkingData lot = ParkingDataUtils.obtainAllDescriptions(downloadData()).get(7);
		assertEquals("http://maps.google.com/maps?f=d&saddr=25.0375,121.5637&daddr=" + lot.getLatitude() / 1e6 + ","
				+ lot.getLongitude() / 1e6, startedActivity());
	}

	@Test
	public void withoutANetworkTellsSoAndLoadsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		Thread.sleep(300);
		idleFor(100);
		// Without a network, the status text says so and the overlay stays empty even after the
		// sleep and idling.
		assertEquals("無網路服務，請確認網路狀態。", text(mActivity, R.id.textview_statusinfo));
		assertEquals(0, overlay().size());
	}
}
