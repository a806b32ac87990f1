/*
 * Fetches the list of available parking data on a background thread, again and again, and hands
 * each result to a listener twice. The first call runs on the worker thread, the second on the
 * thread that created this object, through a Handler post. A fixed sleep separates fetches until
 * stopThread is called.
 */
package com.Galrero.android.ParkingTaipei.Threads;

import android.os.Handler;

import com.Galrero.android.ParkingTaipei.Data.ParkingDataUtils;
import com.Galrero.android.ParkingTaipei.Data.ParkingInstantData;

import java.util.ArrayList;

public class ObtainAllAvailableThread extends Thread {
	/**
	 * The Handler binds to the Looper of the constructing thread, so construction must happen on a
	 * thread that has a Looper.
	 */
	private Handler mHandler = new Handler();
	private volatile boolean mIsRun = true;
	private OnFinishedListener mOnFinishedListener;
	private long mInterval;

	public static interface OnFinishedListener {
		public void onFinishedInThread(ArrayList<ParkingInstantData> availableParkingInstantDataList);
		public void onFinishedInMain(ArrayList<ParkingInstantData> availableParkingInstantDataList);
	}

	public ObtainAllAvailableThread(OnFinishedListener listener, long interval) {
		mOnFinishedListener = listener;
		mInterval = interval;
	}

	public void run() {
		while (mIsRun) {
			final ArrayList<ParkingInstantData> list = ParkingDataUtils.obtainAllAvailable();
			mOnFinishedListener.onFinishedInThread(list);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mOnFinishedListener.onFinishedInMain(list);
				}
			});
			
			try {
				// An interrupt only cuts this sleep short; the loop keeps running while mIsRun is
				// true, so stopThread takes effect after the current pass.
				Thread.sleep(mInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopThread() {
		mIsRun = false;
	}
}
