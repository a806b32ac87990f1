/*
 * Start-up screen shown while the parking description XML is downloaded into app storage on a
 * background thread. After the attempt it records the update time when the download succeeded,
 * then opens MainActivity and closes itself, so the user moves on even after a failed download.
 */
package com.Galrero.android.ParkingTaipei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.Galrero.android.ParkingTaipei.Data.ParkingDataUtils;

import java.io.File;
import java.io.IOException;

public class DownloadDataActivity extends Activity {
	/**
	 * Current data file name, shared with MainActivity and DownloadAllDescriptionService so all
	 * three use the same file.
	 */
	public static final String PARKING_DATA_FILENAME = "all_parking_description_ver2";
	public static final String PARKING_DATA_FILENAME_OLD = "all_parking_description";
	private static final String SHARED_PREF = "preference";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_downloaddata);

		Thread td = new Thread(new Runnable() {

			@Override
			public void run() {
				Context context = getApplicationContext();
				File filesDir = context.getFilesDir();
				File inputFile = new File(filesDir.getPath() + "/"
						+ PARKING_DATA_FILENAME);
				try {
					ParkingDataUtils.downloadParkingListXml(inputFile);
					SharedPreferences setting = getSharedPreferences(
							SHARED_PREF, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = setting.edit();
					// Same "lastupdate" key and preference file as DownloadAllDescriptionService,
					// so either writer updates one shared timestamp.
					editor.putLong("lastupdate", System.currentTimeMillis());
					editor.commit();
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("TestScene", "e : " + e.getLocalizedMessage());
				}
				// Reached after both success and failure; finish removes this screen so Back does
				// not return to it.
				Intent intent = new Intent(DownloadDataActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}

		});
		td.start();
	}

}
