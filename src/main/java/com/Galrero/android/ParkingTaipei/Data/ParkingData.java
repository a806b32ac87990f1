/*
 * Holds one parking lot's descriptive record plus its live availability counts, filled field by
 * field through setters and read back through matching getters. ParkingDataUtils converts the
 * TWD97 coordinate text stored here into integer latitude and longitude for map display and
 * distance searches.
 */
package com.Galrero.android.ParkingTaipei.Data;

public class ParkingData {
	private String mId;
	private String mArea;
	private String mName;
	private int mType;
	private String mSummary;
	private String mAddress;
	private String mTel;
	private String mPay;
	private String mServiceTime;
	/**
	 * Left null until the first setTW97X call, so a record whose source has no X coordinate keeps
	 * null, and the converter in ParkingDataUtils skips it.
	 */
	private String mTW97X = null;
	private String mTW97Y = null;
	/**
	 * Set by ParkingDataUtils as degrees times 1e6, e.g. 25.0478 degrees is stored as 25047800;
	 * stays 0 when no coordinates were converted.
	 */
	private int mLatitude;
	private int mLongitude;
	private int mTotalCar;
	private int mTotalMotor;
	private int mTotalBike;
	/**
	 * Each availability count starts at -9 and keeps that value until its setter runs.
	 */
	private int mAvailableCar = -9;
	private int mAvailableMotor = -9;
	private int mAvailableBike = -9;

	public void setId(String value) {
		mId = value;
	}

	public String getId() {
		return mId;
	}

	public void setArea(String value) {
		mArea = value;
	}

	public String getArea() {
		return mArea;
	}

	public void setName(String value) {
		mName = value;
	}

	public String getName() {
		return mName;
	}

	public void setType(int value) {
		mType = value;
	}

	public int getType() {
		return mType;
	}

	public void setSummary(String value) {
		mSummary = value;
	}

	public String getSummary() {
		return mSummary;
	}

	/**
	 * Stores the value that getAddress returns.
	 */
	public void setAdderss(String value) {
		mAddress = value;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setTel(String value) {
		mTel = value;
	}

	public String getTel() {
		return mTel;
	}

	public void setPay(String value) {
		mPay = value;
	}

	public String getPay() {
		return mPay;
	}

	public void setServiceTime(String value) {
		mServiceTime = value;
	}

	public String getServiceTime() {
		return mServiceTime;
	}

	/**
	 * The first call stores the value and later calls append to it, so text arriving in pieces is
	 * joined; for example "3" then "04123.5" gives "304123.5". The same record must therefore not
	 * be given a second, separate coordinate.
	 */
	public void setTW97X(String value) {
		if (mTW97X == null) {
			mTW97X = value;
		} else {
			mTW97X += value;
		}
	}

	public String getTW97X() {
		return mTW97X;
	}

	/**
	 * Same first-stores-then-appends rule as setTW97X, applied to the Y coordinate.
	 */
	public void setTW97Y(String value) {
		if (mTW97Y == null) {
			mTW97Y = value;
		} else {
			mTW97Y += value;
		}
	}

	public String getTW97Y() {
		return mTW97Y;
	}

	public void setTotalCar(int value) {
		mTotalCar = value;
	}

	public int getTotalCar() {
		return mTotalCar;
	}

	public void setTotalMotor(int value) {
		mTotalMotor = value;
	}

	public int getTotalMotor() {
		return mTotalMotor;
	}

	public void setTotalBike(int value) {
		mTotalBike = value;
	}

	public int getTotalBike() {
		return mTotalBike;
	}

	public void setAvailableCar(int value) {
		mAvailableCar = value;
	}

	public void setLatitude(int value) {
		mLatitude = value;
	}

	public void setLongitude(int value) {
		mLongitude = value;
	}

	public int getAvailableCar() {
		return mAvailableCar;
	}

	public void setAvailableMotor(int value) {
		mAvailableMotor = value;
	}

	public int getAvailableMotor() {
		return mAvailableMotor;
	}

	public void setAvailableBike(int value) {
		mAvailableBike = value;
	}

	public int getAvailableBike() {
		return mAvailableBike;
	}

	public int getLatitude() {
		return mLatitude;
	}

	public int getLongitude() {
		return mLongitude;
	}

}
