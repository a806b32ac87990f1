/*
 * Stores parking-lot records in a local SQLite table and reads them back as cursors, including by
 * bounding box. Each ParkingData is flattened into column values by parkingData2ContentValues,
 * which also turns the record's projected X/Y strings into latitude and longitude kept as whole
 * micro-degree integers, so area queries compare plain integers. Writes open a writable handle,
 * insert and close it. Queries return an open Cursor that the caller must close.
 */
package com.Galrero.android.ParkingTaipei.LocalDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.util.Log;

import com.Galrero.android.ParkingTaipei.Data.ParkingData;
import com.Galrero.android.ParkingTaipei.Utils.TWD97ToLatLog;

import java.util.ArrayList;

public class LocalDataBaseManager extends SQLiteOpenHelper {
	/**
	 * Version passed to SQLiteOpenHelper by the one-argument constructor; onUpgrade runs only when
	 * this number is higher than the version stored in an existing database file.
	 */
	private static final int DB_VERSION = 1;

	// table
	public static final String TABLE_PARKINGDATA = "table_parkingdata";
	// table attatibute
	public static final String DB_ID = "id";
	/**
	 * Column for the parking lot's own identifier, separate from the autoincrement DB_ID row key;
	 * checkIfExsist looks rows up by this column.
	 */
	public static final String ID = "parking_id";
	public static final String AREA = "area";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String ADDRESS = "address";
	public static final String TEL = "tel";
	public static final String PAYEX = "payex";
	public static final String SERVICETIME = "servicetime";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String TOTALCAR = "totalcar";
	public static final String TOTALMOTOR = "totalmotor";
	public static final String TOTALBIKE = "totalbike";
	public static final String SUMMARY = "summary";

	// database name
	public static final String DB_NAME = "UserDB";

	public LocalDataBaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Opens the database named by DB_NAME at DB_VERSION with the default cursor factory.
	 */
	public LocalDataBaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this when the database file is first created, and "if not exists"
		// leaves an existing table alone. Latitude and longitude are integer columns that hold
		// micro-degree values.
		db.execSQL("create table if not exists " + TABLE_PARKINGDATA + " ("
				+ DB_ID + " integer primary key autoincrement, " 
				+ ID + " text not null, " 
				+ AREA + " text, "
				+ NAME + " text, " 
				+ TYPE + " integer, " 
				+ ADDRESS + " text, " 
				+ TEL + " text, " 
				+ PAYEX + " text, " 
				+ SERVICETIME + " text, "
				+ LATITUDE + " integer, " 
				+ LONGITUDE + " integer, " 
				+ TOTALCAR + " integer, "
				+ TOTALMOTOR + " integer, " 
				+ TOTALBIKE + " integer" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long addParkingData(ParkingData parkingData) {
		ContentValues cvs = parkingData2ContentValues(parkingData);

		SQLiteDatabase db = getWritableDatabase();
		// insertOrThrow raises SQLException instead of returning -1 when the row is rejected, for
		// example a null parking id against the not-null column. Otherwise it returns the new row
		// id.
		long id = db.insertOrThrow(TABLE_PARKINGDATA, null, cvs);
		db.close();

		return id;
	}

	public void addParkingDataList(ArrayList<ParkingData> parkingDataList) {
		// One writable handle serves the whole list and is closed after the last insert.
		SQLiteDatabase db = getWritableDatabase();
		final int len = parkingDataList.size();
		for (int i = 0; i < len; ++i) {
			ParkingData parkingData = parkingDataList.get(i);
			ContentValues cvs = parkingData2ContentValues(parkingData);

			long id = db.insertOrThrow(TABLE_PARKINGDATA, null, cvs);
			Log.d("TestScene", "id in database = " + id);
		}
		db.close();
	}

	public Cursor queryParkingData() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.query(TABLE_PARKINGDATA, null, null, null, null, null, null);
		return cur;
	}

	/**
	 * Matches rows strictly inside a square centred on the given point, with all values in
	 * micro-degrees. For example, latitude 25047800 with distance 5000 keeps latitudes 25042801 to
	 * 25052799, and the same half-width applies to longitude.
	 */
	public Cursor queryParkingData(long latitude, long longitude, long distance) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.query(TABLE_PARKINGDATA, null,
				LATITUDE + ">" + (latitude - distance) + " AND " + 
				LATITUDE + "<" + (latitude + distance) + " AND " +
				LONGITUDE + ">" + (longitude - distance) + " AND " +
				LONGITUDE + "<" + (longitude + distance), null, null, null, null);
		return cur;
	}
	
	/**
	 * Uses the same strict box test with explicit corners; latStart must be below latEnd and
	 * logStart below logEnd, or no row can match.
	 */
	public Cursor queryParkingData(long latStart, long logStart, long latEnd, long logEnd) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cur = db.query(TABLE_PARKINGDATA, null,
				LATITUDE + ">" + latStart + " AND " + 
				LATITUDE + "<" + latEnd + " AND " +
				LONGITUDE + ">" + logStart + " AND " +
				LONGITUDE + "<" + logEnd, null, null, null, null);
		return cur;
	}
	
	public boolean checkIfExsist(String parking_id) {
		SQLiteDatabase db = getReadableDatabase();
		// The id is bound as a selection argument, and any number of matching rows, duplicates
		// included, counts as existing.
		Cursor cur = db.query(TABLE_PARKINGDATA, new String[] { DB_ID, ID }, ID + "=?",
				new String[] { String.valueOf(parking_id) }, null, null, null);
		
		boolean exists = cur.getCount() > 0;
		cur.close();
		return exists;
	}

	private ContentValues parkingData2ContentValues(ParkingData parkingData) {
		ContentValues cvs = new ContentValues();

		cvs.put(ID, parkingData.getId());
		cvs.put(AREA, parkingData.getArea());
		cvs.put(NAME, parkingData.getName());
		cvs.put(TYPE, parkingData.getType());
		cvs.put(ADDRESS, parkingData.getAddress());
		cvs.put(TEL, parkingData.getTel());
		cvs.put(PAYEX, parkingData.getPay());
		cvs.put(SERVICETIME, parkingData.getServiceTime());

		// calculate latitude and longitude (stored in micro-degrees)
		double x = Double.parseDouble(parkingData.getTW97X());
		double y = Double.parseDouble(parkingData.getTW97Y());
		TWD97ToLatLog.TMParameter tmp = new TWD97ToLatLog.TMParameter();
		PointF latlog = TWD97ToLatLog.convert(tmp, x, y);
		// Casting to long truncates toward zero, so a latitude of 25.5 is stored as 25500000.
		cvs.put(LATITUDE, (long) (latlog.x * 1000000));
		cvs.put(LONGITUDE, (long) (latlog.y * 1000000));

		cvs.put(TOTALCAR, parkingData.getTotalCar());
		cvs.put(TOTALMOTOR, parkingData.getTotalMotor());
		cvs.put(TOTALBIKE, parkingData.getTotalBike());

		return cvs;
	}
}
