/*
 * Tests the lot data helpers on the served feed: reading the saved list, filtering by area and by
 * distance, parsing a Big5 file with odd or absent values, and querying free spaces for all lots
 * or one.
 */
package com.Galrero.android.ParkingTaipei.Data;

import static com.Galrero.android.ParkingTaipei.AppDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParkingDataUtilsTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts with the default data served.
		feed(null);
	}

	/**
	 * Joins ids in list order, so an assertion checks both which lots match and their order.
	 */
	private static String ids(ArrayList<ParkingData> lots) {
		StringBuilder sb = new StringBuilder();
		for (ParkingData data : lots) {
			sb.append(data.getId()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void findsLotsByAreaAndByDistance() throws Exception {
		ArrayList<ParkingData> lots = ParkingDataUtils.obtainAllDescriptions(downloadData());
		// A lot without AREA
		lots.add(new ParkingData());
		// The added lot without an area must not break the area filter.
		assertEquals("008 009", ids(ParkingDataUtils.findParkingPlaceByArea(lots, "松山區")));
		// From City Hall: 003 is about 300 m away, 002 and 007 about 380 m, 001 430 m, 004 540 m
		assertEquals("003", ids(ParkingDataUtils.findParkingPlaceByDistance(lots, 25.0375f, 121.5637f, 340)));
		assertEquals("002 003 007",
				ids(ParkingDataUtils.findParkingPlaceByDistance(lots, 25.0375f, 121.5637f, 415)));
	}

	@Test
	public void parsesTheSavedBig5FeedWithItsFallbacks() throws Exception {
		File file = File.createTempFile("lots", ".xml");
		// The bytes are Big5, so the names only come back right if the parser decodes Big5.
		Files.write(file.toPath(), ("<DATA><PARK><ID>X1</ID><AREA>中山區</AREA><NAME>A&B停車場</NAME>"
				+ "<TYPE>?</TYPE><TW97X>250000</TW97X><TW97Y>0</TW97Y><TOTALCAR>N/A</TOTALCAR>"
				+ "<AVAILABLECAR>12</AVAILABLECAR></PARK><PARK><ID>X2</ID><TW97X></TW97X></PARK></DATA>")
				.getBytes("Big5"));
		ArrayList<ParkingData> lots = ParkingDataUtils.obtainAllDescriptions(file);
		ParkingData data = lots.get(0);
		assertEquals("A B停車場", data.getName());
		assertEquals("中山區", data.getArea());
		// Fallbacks: a TYPE of '?' reads as 2, a TOTALCAR of 'N/A' as 0, and an AVAILABLEMOTOR
		// that isn't sent as -9.
		assertEquals(2, data.getType());
		assertEquals(0, data.getTotalCar());
		assertEquals(12, data.getAvailableCar());
		assertEquals(-9, data.getAvailableMotor());
		// TW97X 250000 with TW97Y 0 is the projection's origin: easting 0 gives longitude 121
		// exactly, kept as 121000000, and northing 0 gives latitude 0.
		assertEquals(0, data.getLatitude());
		assertEquals(121000000, data.getLongitude());
		// A lot without coordinates keeps no position
		assertEquals("X2 0 0", lots.get(1).getId() + " " + lots.get(1).getLatitude() + " " + lots.get(1).getLongitude());
	}

	@Test
	public void queriesFreeSpaces() throws Exception {
		// Live counts of all nine lots, in feed order.
		ArrayList<ParkingInstantData> all = ParkingDataUtils.obtainAllAvailable();
		assertEquals(9, all.size());
		assertEquals("007", all.get(6).mId);
		// "N/A" is unknown, as a count not sent
		assertEquals(-9, all.get(6).mAvailibleCar);
		assertEquals(-9, all.get(3).mAvailibleCar);

		// One lot by id; an id not in the feed gives null.
		ParkingInstantData data = ParkingDataUtils.obtainCertainAvailable("002");
		assertEquals("002 6 15 0", data.mId + " " + data.mAvailibleCar + " " + data.mAvailibleMotor + " "
				+ data.mAvailibleBike);
		assertNull(ParkingDataUtils.obtainCertainAvailable("999"));
	}
}
