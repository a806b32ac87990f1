package com.Galrero.android.ParkingTaipei.Data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parser to get instant info of parking status.
 */
public class ParkingInstantInfoHandler extends DefaultHandler {

	private boolean mIsInData = false;
	private boolean mIsInPark = false;
	private boolean mIsInId = false;
	private boolean mIsInCar = false;
	private boolean mIsInMotor = false;
	private boolean mIsInBike = false;

	private ParkingInstantData mParkingInstantData;
	private OnItemFoundListener mOnItemFoundListener;

	/**
	 * The text of the current element so far: a parser may hand it on in several pieces.
	 */
	private StringBuilder mText = new StringBuilder();

	private static final String TAG_DATA = "DATA";
	private static final String TAG_PARK = "PARK";
	private static final String TAG_ID = "ID";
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
		 * @param parkingInstantData The parking lot instant data object.
		 */
		public void onItemFound(ParkingInstantData parkingInstantData);

	}

	/**
	 * Constructor
	 * 
	 * @param l The OnItemFoundListener object that would be called for each item found.
	 */
	public ParkingInstantInfoHandler(OnItemFoundListener l) {
		mOnItemFoundListener = l;
	}
	
	/**
	 * Set the OnItemFoundListener object when the parsing gose on
	 * @param l OnItemFoundListener object
	 */
	public void setOnItemFoundListener(OnItemFoundListener l){
		// Can be swapped mid-parse. Every PARK that ends afterwards goes to the new listener.
		mOnItemFoundListener = l;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		mText.setLength(0);
		if (TAG_DATA.equalsIgnoreCase(localName)) {
			mIsInData = true;
		} else if (TAG_PARK.equalsIgnoreCase(localName)) {
			mIsInPark = true;
			// A new object per PARK, so each listener call receives its own instance. Earlier ones
			// are never written again.
			mParkingInstantData = new ParkingInstantData();
		} else if (TAG_ID.equalsIgnoreCase(localName)) {
			mIsInId = true;
		} else if (TAG_AVAILABLECAR.equalsIgnoreCase(localName)) {
			mIsInCar = true;
		} else if (TAG_AVAILABLEMOTOR.equalsIgnoreCase(localName)) {
			mIsInMotor = true;
		} else if (TAG_AVAILABLEBIKE.equalsIgnoreCase(localName)) {
			mIsInBike = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (TAG_DATA.equalsIgnoreCase(localName)) {
			mIsInData = false;
		} else if (TAG_PARK.equalsIgnoreCase(localName)) {
			mIsInPark = false;
			/* 
			 * Parsing finished in this PARK tag!
			 * Send out the found data.
			 * ------------ IMPORTANT ------------ 
			 */
			if(null != mOnItemFoundListener){
				// With no listener the record is dropped. The next PARK start replaces it.
				mOnItemFoundListener.onItemFound(mParkingInstantData);
			}
		} else if (TAG_ID.equalsIgnoreCase(localName)) {
			mIsInId = false;
		} else if (TAG_AVAILABLECAR.equalsIgnoreCase(localName)) {
			mIsInCar = false;
		} else if (TAG_AVAILABLEMOTOR.equalsIgnoreCase(localName)) {
			mIsInMotor = false;
		} else if (TAG_AVAILABLEBIKE.equalsIgnoreCase(localName)) {
			mIsInBike = false;
		}
	}

	/**
	 * Text goes to the field whose flag is set. Counts that fail to parse become -9, unknown, as
	 * the default.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		String string = mText.append(ch, start, length).toString();
		if (mIsInId) {
			// The ID text is stored as delivered, with no trimming. Matching against static data
			// uses exact string equality.
			mParkingInstantData.mId = string;
		} else if (mIsInCar) {
			int value = -9;
			try{
				value = Integer.parseInt(string);
			}catch(Exception e){}
			
			mParkingInstantData.mAvailibleCar = value;
		} else if (mIsInMotor) {
			int value = -9;
			try{
				value = Integer.parseInt(string);
			}catch(Exception e){}

			mParkingInstantData.mAvailibleMotor = value;
		} else if (mIsInBike) {
			int value = -9;
			try{
				value = Integer.parseInt(string);
			}catch(Exception e){}

			mParkingInstantData.mAvailibleBike = value;
		}
	}
}
