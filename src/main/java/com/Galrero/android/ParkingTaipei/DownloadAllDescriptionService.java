/*
 * Background service that downloads the full parking description XML to the file
 * DownloadDataActivity reads and records the time of the download. Work happens on a new thread
 * started in onCreate, and the service stops itself when that thread finishes, whether or not the
 * download succeeded.
 */
package com.Galrero.android.ParkingTaipei;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.Galrero.android.ParkingTaipei.Data.ParkingDataUtils;

import java.io.File;
import java.io.IOException;

public class DownloadAllDescriptionService extends Service {
	/**
	 * The older file name; MainActivity deletes any file with this name on start.
	 */
	public static final String PARKING_DATA_FILENAME = "all_parking_description";
	private static final String SHARED_PREF = "preference";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Context context = this.getApplicationContext();
		File filesDir = context.getFilesDir();
		// Writes to DownloadDataActivity's current file name, not this class's own
		// PARKING_DATA_FILENAME.
		final File inputFile = new File(filesDir.getPath() + "/" + DownloadDataActivity.PARKING_DATA_FILENAME);
		// The download goes over the network, so it runs off the main thread.
		Thread td = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					ParkingDataUtils.downloadParkingListXml(inputFile);
					// The "lastupdate" time is stored only after a download completes without an
					// IOException.
					SharedPreferences setting = getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = setting.edit();
					editor.putLong("lastupdate", System.currentTimeMillis());
					editor.commit();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Runs after success and failure alike, so the service never stays running.
				stopSelf();
			}

		});
		td.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
