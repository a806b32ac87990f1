/*
 * Cycles strings on a TextSwitcher from a background loop that posts each text to the view and
 * then sleeps; stopThread clears a flag that run reads once per pass.
 */
package com.Galrero.android.ParkingTaipei.ViewController;

import android.widget.TextSwitcher;

/**
 * Shows the strings in turn on the switcher, one every mInterval milliseconds, starting with the
 * first. The texts are set on the UI thread.
 */
public class UpdateTextSwitcherThread extends Thread {
	private String[] mStrings;
	private TextSwitcher mTextSwitcher;
	private long mInterval;
	private volatile boolean mIsRun = true;

	public UpdateTextSwitcherThread(String[] strings, TextSwitcher textSwitcher, long interval) {
		mStrings = strings;
		mTextSwitcher = textSwitcher;
		mInterval = interval;
	}

	public void run() {
		int index = 0;
		while (mIsRun) {
			final String text = mStrings[index];
			mTextSwitcher.post(new Runnable() {
				@Override
				public void run() {
					mTextSwitcher.setText(text);
				}
			});
			// For three strings the index runs 0, 1, 2, 0, so the texts repeat until the thread is
			// stopped.
			index = (index + 1) % mStrings.length;

			try {
				Thread.sleep(mInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes effect only after the current sleep ends.
	 */
	public void stopThread() {
		mIsRun = false;
	}
}
