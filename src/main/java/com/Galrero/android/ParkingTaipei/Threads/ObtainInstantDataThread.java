/*
 * Polls availability for one parking id at a fixed interval. Each result goes to a listener on the
 * thread that built the object, through a Handler post, so that thread needs a Looper. The loop
 * ends once stopThread clears the volatile flag, which is checked once per pass, after the sleep.
 */
package com.Galrero.android.ParkingTaipei.Threads;

import android.os.Handler;

import com.Galrero.android.ParkingTaipei.Data.ParkingDataUtils;
import com.Galrero.android.ParkingTaipei.Data.ParkingInstantData;

public class ObtainInstantDataThread extends Thread {
	private Handler mHandler = new Handler();

	private String mCurrentId;
	private OnFinishedListener mOnFinishedListener;
	private volatile boolean mIsRun = true;
	private long mInterval;

	public static interface OnFinishedListener {
		public void onFinished(ParkingInstantData parkingInstantData);
	}

	public ObtainInstantDataThread(String id, OnFinishedListener listener, long interval) {
		mCurrentId = id;
		mOnFinishedListener = listener;
		mInterval = interval;
	}

	public void run() {
		while (mIsRun) {
			// Every pass queries the same mCurrentId, which is fixed at construction.
			final ParkingInstantData data = ParkingDataUtils.obtainCertainAvailable(mCurrentId);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mOnFinishedListener.onFinished(data);
				}
			});

			try {
				Thread.sleep(mInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			System.gc();
		}
	}

	public void stopThread() {
		mIsRun = false;
	}
}
