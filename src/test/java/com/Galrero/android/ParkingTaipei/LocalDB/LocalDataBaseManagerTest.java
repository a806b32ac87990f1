/*
 * Checks LocalDataBaseManager against the downloaded descriptions. The lots are stored one alone
 * and the rest as a list, then read back whole, around a point with a third argument of 5000, and
 * between two corners. Coordinates come back as integer micro-degrees.
 */
package com.Galrero.android.ParkingTaipei.LocalDB;

import static com.Galrero.android.ParkingTaipei.AppDriver.*;
import static org.junit.Assert.*;

import android.database.Cursor;

import com.Galrero.android.ParkingTaipei.Data.ParkingData;
import com.Galrero.android.ParkingTaipei.Data.ParkingDataUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDataBaseManagerTest {

	/**
	 * Joins the ID column of every row with single spaces in the cursor's order, then closes the
	 * cursor, so each query's result reads as one string; an empty cursor gives an empty string.
	 */
	private static String ids(Cursor cursor) {
		StringBuilder sb = new StringBuilder();
		while (cursor.moveToNext()) {
			sb.append(cursor.getString(cursor.getColumnIndex(LocalDataBaseManager.ID))).append(' ');
		}
		cursor.close();
		return sb.toString().trim();
	}

	@Test
	public void storesLotsInDegreesAndQueriesThem() throws Exception {
		feed(null);
		ArrayList<ParkingData> lots = ParkingDataUtils.obtainAllDescriptions(downloadData());
		LocalDataBaseManager db = new LocalDataBaseManager(app());
		// Storing the first lot alone and the rest as a list exercises both insert paths, and all
		// nine lots must come back.
		db.addParkingData(lots.remove(0));
		db.addParkingDataList(lots);

		Cursor all = db.queryParkingData();
		assertEquals(9, all.getCount());
		all.moveToFirst();
		assertEquals("市府轉運站停車場", all.getString(all.getColumnIndex(LocalDataBaseManager.NAME)));
		// Degrees are stored times a million; the deltas of 2 and 8 allow a few micro-degrees of
		// difference from the converted position.
		assertEquals(25041000, all.getLong(all.getColumnIndex(LocalDataBaseManager.LATITUDE)), 2);
		assertEquals(121565500, all.getLong(all.getColumnIndex(LocalDataBaseManager.LONGITUDE)), 8);
		all.close();

		assertEquals("001 002 003 007", ids(db.queryParkingData(25037500, 121563700, 5000)));
		assertEquals("008 009", ids(db.queryParkingData(25060000, 121550000, 25080000, 121570000)));
		assertTrue(db.checkIfExsist("003"));
		assertFalse(db.checkIfExsist("999"));
	}
}
