/*
 * Tests ParkingInfoParserThread through its listener: events are logged in order, each lot is
 * marked if its callback ran off the main thread, and each test waits for the finish event.
 */
package com.Galrero.android.ParkingTaipei.Data;

import static com.Galrero.android.ParkingTaipei.AppDriver.*;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParkingInfoParserThreadTest {
	private List<String> mEvents = new ArrayList<String>();
	private List<String> mNames = new ArrayList<String>();

	private void parse() throws Exception {
		new ParkingInfoParserThread(app(), new ParkingInfoParserThread.OnParsingListener() {
			@Override
			public void onStart() {
				mEvents.add("start");
			}

			@Override
			public void onItemFound(ParkingData data) {
				// The suffix puts the thread check into the expected event list.
				mEvents.add(data.getId() + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the UI thread"));
				mNames.add(data.getName());
			}

			@Override
			public void onFinish() {
				mEvents.add("finish");
			}
		}).start();
		// waitFor idles the main looper between checks, so callbacks handed to the main thread get
		// run.
		waitFor(() -> mEvents.contains("finish"));
	}

	@Test
	public void reportsEachLotOnTheUiThread() throws Exception {
		// The parser hands on the name's text in pieces, around the escaped '&'
		feed(lots("008", "NAME", "松智&amp;松勇停車場"));
		parse();
		assertEquals("[start, 001, 002, 003, 004, 005, 006, 007, 008, 009, finish]", mEvents.toString());
		assertEquals("松智&松勇停車場", mNames.get(7));
	}

	@Test
	public void finishesWhenTheFeedCantBeReached() throws Exception {
		feed(null);
		String port = System.getProperty("http.proxyPort");
		// A port opened and then closed has nothing listening; set as the proxy port, it makes the
		// feed request fail, and the old value is put back afterwards.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			parse();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// On failure the listener still hears start and finish, with no lots between them.
		assertEquals("[start, finish]", mEvents.toString());
	}
}
