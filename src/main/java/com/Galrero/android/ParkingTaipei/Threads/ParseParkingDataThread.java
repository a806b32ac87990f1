/*
 * Parses a parking-description file once on a background thread and posts the resulting list to a
 * listener on the thread that created the object. I/O, parser-configuration and SAX failures are
 * logged rather than rethrown, and the listener is still called. It receives null when parsing
 * failed before a list was assigned.
 */
package com.Galrero.android.ParkingTaipei.Threads;

import android.os.Handler;
import android.util.Log;

import com.Galrero.android.ParkingTaipei.Data.ParkingData;
import com.Galrero.android.ParkingTaipei.Data.ParkingDataUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ParseParkingDataThread extends Thread {
	private Handler mHandler = new Handler();
	private String mFilePath;
	private OnFinishedListener mOnFinishedListener;
	
	/**
	 * Stays null unless obtainAllDescriptions returns normally; the posted Runnable reads it
	 * later.
	 */
	private ArrayList<ParkingData> mParkingDataList;

	public static interface OnFinishedListener {
		public void onFinished(ArrayList<ParkingData> parkingDataList);
	}

	public ParseParkingDataThread(String filePath, OnFinishedListener listener) {
		mFilePath = filePath;
		mOnFinishedListener = listener;
	}

	public void run() {
		File file = new File(mFilePath);
		try {
			mParkingDataList = ParkingDataUtils.obtainAllDescriptions(file);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("ParkingInfoActivity", "IOException " + e.getLocalizedMessage());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.d("ParkingInfoActivity", "ParserConfigurationException " + e.getLocalizedMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			Log.d("ParkingInfoActivity", "SAXException " + e.getLocalizedMessage());
		}
		Log.d("ParkingInfoActivity", "end parsing");
		// The Handler from the field initializer runs this on the constructing thread's Looper, so
		// mParkingDataList is read there after this thread has written it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mOnFinishedListener.onFinished(mParkingDataList);
			}
		});
	}
}
