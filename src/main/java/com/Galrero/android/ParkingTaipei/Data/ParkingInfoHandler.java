/*
 * Builds ParkingData objects from a SAX stream of parking-lot records, acting as a stateful event
 * handler. startElement clears the text buffer and raises the flag for the element it recognises.
 * characters writes the buffered text into the current record through whichever field flag is set,
 * and endElement lowers the flag again. Closing a PARK element hands the record to the listener,
 * and the next PARK start replaces it with a fresh object, so a listener may keep each record it
 * gets. Tag names match without regard to case, and other elements leave every flag as it was.
 */
package com.Galrero.android.ParkingTaipei.Data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parser to get parking info
 */
public class ParkingInfoHandler extends DefaultHandler {

	/**
	 * Each flag is true from the start to the end of its element; characters tests the field flags
	 * in a fixed order and writes only to the first one that is set.
	 */
	private boolean mIsInData = false;
	private boolean mIsInPark = false;
	private boolean mIsInId = false;
	private boolean mIsInArea = false;
	private boolean mIsInName = false;
	private boolean mIsInType = false;
	private boolean mIsInSummary = false;
	private boolean mIsInAddress = false;
	private boolean mIsInTel = false;
	private boolean mIsInPay = false;
	private boolean mIsInServiceTime = false;
	private boolean mIsInTW97X = false;
	private boolean mIsInTW97Y = false;
	private boolean mIsInTotalCar = false;
	private boolean mIsInTotalMotor = false;
	private boolean mIsInTotalBike = false;
	private boolean mIsInAvailableCar = false;
	private boolean mIsInAvailableMotor = false;
	private boolean mIsInAvailableBike = false;

	/**
	 * Set by either the constructor or the setter; while it is null, finished records are simply
	 * not passed anywhere.
	 */
	private OnItemFoundListener mOnItemFoundListener;

	/**
	 * The record being filled: a new object is made at each PARK start and passed on at each PARK
	 * end.
	 */
	private ParkingData mParkingData;

	/**
	 * The text of the current element so far: a parser may hand it on in several pieces.
	 */
	private StringBuilder mText = new StringBuilder();

	/**
	 * Element names the handler reacts to; matching uses equalsIgnoreCase, so "park" or "Park"
	 * counts the same as "PARK".
	 */
	private static final String TAG_DATA = "DATA";
	private static final String TAG_PARK = "PARK";
	private static final String TAG_ID = "ID";
	private static final String TAG_AREA = "AREA";
	private static final String TAG_NAME = "NAME";
	private static final String TAG_TYPE = "TYPE";
	private static final String TAG_SUMMARY = "SUMMARY";
	private static final String TAG_ADDRESS = "ADDRESS";
	private static final String TAG_TEL = "TEL";
	private static final String TAG_PAYEX = "PAYEX";
	private static final String TAG_SERVICETIME = "SERVICETIME";
	private static final String TAG_TW97X = "TW97X";
	private static final String TAG_TW97Y = "TW97Y";
	private static final String TAG_TOTALCAR = "TOTALCAR";
	private static final String TAG_TOTALMOTOR = "TOTALMOTOR";
	private static final String TAG_TOTALBIKE = "TOTALBIKE";
	private static final String TAG_AVAILABLECAR = "AVAILABLECAR";
	private static final String TAG_AVAILABLEMOTOR = "AVAILABLEMOTOR";
	private static final String TAG_AVAILABLEBIKE = "AVAILABLEBIKE";

	/**
	 * Callback function for parsing items in XML
	 */
	public interface OnItemFoundListener {

		/**
		 * Called when each item is found.
		 * 
		 * @param data The parking lot data object.
		 */
		public void onItemFound(ParkingData data);

	}

	/**
	 * Set OnItemFoundListener
	 * @param l OnItemFoundListener object
	 */
	public void setOnItemFoundListener(OnItemFoundListener l) {
		// Replacing the listener during a parse changes who receives the records that close after
		// this point.
		mOnItemFoundListener = l;
	}
	
	/**
	 * Constructor
	 * 
	 * @param l The OnItemFoundListener object that would be called for each item found.
	 */
	public ParkingInfoHandler(OnItemFoundListener l) {
		mOnItemFoundListener = l;
	}

	/**
	 * Nothing is reset at document start or end, so the flags and buffer carry over if one handler
	 * instance parses a second document.
	 */
	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Clearing at each start keeps this element's text from being appended to text left over
		// from the previous element or from whitespace between tags.
		mText.setLength(0);
		if (TAG_DATA.equalsIgnoreCase(localName)) {
			mIsInData = true;
		} else if (TAG_PARK.equalsIgnoreCase(localName)) {
			mIsInPark = true;
			mParkingData = new ParkingData();
		} else if (TAG_ID.equalsIgnoreCase(localName)) {
			mIsInId = true;
		} else if (TAG_AREA.equalsIgnoreCase(localName)) {
			mIsInArea = true;
		} else if (TAG_NAME.equalsIgnoreCase(localName)) {
			mIsInName = true;
		} else if (TAG_TYPE.equalsIgnoreCase(localName)) {
			mIsInType = true;
		} else if (TAG_SUMMARY.equalsIgnoreCase(localName)) {
			mIsInSummary = true;
		} else if (TAG_ADDRESS.equalsIgnoreCase(localName)) {
			mIsInAddress = true;
		} else if (TAG_TEL.equalsIgnoreCase(localName)) {
			mIsInTel = true;
		} else if (TAG_PAYEX.equalsIgnoreCase(localName)) {
			mIsInPay = true;
		} else if (TAG_SERVICETIME.equalsIgnoreCase(localName)) {
			mIsInServiceTime = true;
		} else if (TAG_TW97X.equalsIgnoreCase(localName)) {
			mIsInTW97X = true;
		} else if (TAG_TW97Y.equalsIgnoreCase(localName)) {
			mIsInTW97Y = true;
		} else if (TAG_TOTALCAR.equalsIgnoreCase(localName)) {
			mIsInTotalCar = true;
		} else if (TAG_TOTALMOTOR.equalsIgnoreCase(localName)) {
			mIsInTotalMotor = true;
		} else if (TAG_TOTALBIKE.equalsIgnoreCase(localName)) {
			mIsInTotalBike = true;
		} else if (TAG_AVAILABLECAR.equalsIgnoreCase(localName)) {
			mIsInAvailableCar = true;
		} else if (TAG_AVAILABLEMOTOR.equalsIgnoreCase(localName)) {
			mIsInAvailableMotor = true;
		} else if (TAG_AVAILABLEBIKE.equalsIgnoreCase(localName)) {
			mIsInAvailableBike = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// mText is left as is here; text that arrives after a field closes but before the next
		// start goes into the buffer but reaches no setter, because no field flag is set.
		if (TAG_DATA.equalsIgnoreCase(localName)) {
			mIsInData = false;
		} else if (TAG_PARK.equalsIgnoreCase(localName)) {
			if (null != mOnItemFoundListener) {
				// The record is delivered before the PARK flag drops, and the handler drops its
				// reference to it at the next PARK start.
				mOnItemFoundListener.onItemFound(mParkingData);
			}
			mIsInPark = false;
		} else if (TAG_ID.equalsIgnoreCase(localName)) {
			mIsInId = false;
		} else if (TAG_AREA.equalsIgnoreCase(localName)) {
			mIsInArea = false;
		} else if (TAG_NAME.equalsIgnoreCase(localName)) {
			mIsInName = false;
		} else if (TAG_TYPE.equalsIgnoreCase(localName)) {
			mIsInType = false;
		} else if (TAG_SUMMARY.equalsIgnoreCase(localName)) {
			mIsInSummary = false;
		} else if (TAG_ADDRESS.equalsIgnoreCase(localName)) {
			mIsInAddress = false;
		} else if (TAG_TEL.equalsIgnoreCase(localName)) {
			mIsInTel = false;
		} else if (TAG_PAYEX.equalsIgnoreCase(localName)) {
			mIsInPay = false;
		} else if (TAG_SERVICETIME.equalsIgnoreCase(localName)) {
			mIsInServiceTime = false;
		} else if (TAG_TW97X.equalsIgnoreCase(localName)) {
			mIsInTW97X = false;
		} else if (TAG_TW97Y.equalsIgnoreCase(localName)) {
			mIsInTW97Y = false;
		} else if (TAG_TOTALCAR.equalsIgnoreCase(localName)) {
			mIsInTotalCar = false;
		} else if (TAG_TOTALMOTOR.equalsIgnoreCase(localName)) {
			mIsInTotalMotor = false;
		} else if (TAG_TOTALBIKE.equalsIgnoreCase(localName)) {
			mIsInTotalBike = false;
		} else if (TAG_AVAILABLECAR.equalsIgnoreCase(localName)) {
			mIsInAvailableCar = false;
		} else if (TAG_AVAILABLEMOTOR.equalsIgnoreCase(localName)) {
			mIsInAvailableMotor = false;
		} else if (TAG_AVAILABLEBIKE.equalsIgnoreCase(localName)) {
			mIsInAvailableBike = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Each call re-parses the whole accumulated text rather than just this chunk, so a value
		// split across calls still ends correct: TOTALCAR text delivered as "12" then "5" calls
		// the setter with 12 and then with 125.
		String string = mText.append(ch, start, length).toString();

		// Because this is an else-if chain, only the first set flag in this order receives the
		// text.
		if (mIsInId) {
			mParkingData.setId(string);
		} else if (mIsInArea) {
			mParkingData.setArea(string);
		} else if (mIsInName) {
			mParkingData.setName(string);
		} else if (mIsInType) {
			// TYPE falls back to 2 when its text is not an integer. The totals below fall back to
			// 0 instead, the free counts to -9 (unknown).
			int type = string2Int(string, 2);
			mParkingData.setType(type);
		} else if (mIsInSummary) {
			mParkingData.setSummary(string);
		} else if (mIsInAddress) {
			mParkingData.setAdderss(string);
		} else if (mIsInTel) {
			mParkingData.setTel(string);
		} else if (mIsInPay) {
			mParkingData.setPay(string);
		} else if (mIsInServiceTime) {
			mParkingData.setServiceTime(string);
		} else if (mIsInTW97X) {
			mParkingData.setTW97X(string);
		} else if (mIsInTW97Y) {
			mParkingData.setTW97Y(string);
		} else if (mIsInTotalCar) {
			int value = string2Int(string, 0);
			mParkingData.setTotalCar(value);
		} else if (mIsInTotalMotor) {
			int value = string2Int(string, 0);
			mParkingData.setTotalMotor(value);
		} else if (mIsInTotalBike) {
			int value = string2Int(string, 0);
			mParkingData.setTotalBike(value);
		} else if (mIsInAvailableCar) {
			int value = string2Int(string, -9);
			mParkingData.setAvailableCar(value);
		} else if (mIsInAvailableMotor) {
			int value = string2Int(string, -9);
			mParkingData.setAvailableMotor(value);
		} else if (mIsInAvailableBike) {
			int value = string2Int(string, -9);
			mParkingData.setAvailableBike(value);
		}
	}

	/**
	 * Returns defalutValue whenever Integer.parseInt throws, for example on "", " 12" with a
	 * space, "N/A" or a number beyond int range; "-3" parses to -3.
	 */
	private int string2Int(String string, int defalutValue) {
		int result = defalutValue;
		try {
			result = Integer.parseInt(string);
		} catch (Exception e) {
		}
		return result;
	}
}
