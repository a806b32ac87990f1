/*
 * Main map screen that ties the parking data, the map fragment, and the live-count panel together.
 * On create it deletes the old-format data file and, if the current file is missing while a
 * network is present, hands off to DownloadDataActivity before setting any layout. Otherwise it
 * wires the fragments to a ParkingInfoWorker, which loads the stored file on resume and reports
 * back through a listener. Selecting a marker clears the counts and asks the worker for that lot's
 * live numbers, which then update the panel and the marker; tapping an info window opens the
 * detail dialog.
 */
package com.Galrero.android.ParkingTaipei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.Galrero.android.ParkingTaipei.Data.ParkingData;
import com.Galrero.android.ParkingTaipei.Data.ParkingInfoWorker;
import com.Galrero.android.ParkingTaipei.Data.ParkingInstantData;
import com.Galrero.android.ParkingTaipei.Fragments.DetailInfoFragment;
import com.Galrero.android.ParkingTaipei.Fragments.InstantInfoFragment;
import com.Galrero.android.ParkingTaipei.Fragments.ParkingMapFragment;
import com.Galrero.android.ParkingTaipei.Utils.NetworkUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends ActionBarActivity {
	private InstantInfoFragment mInstant;
	private DetailInfoFragment mDetail;
	private ParkingMapFragment mMapFragment;
	private ParkingInfoWorker mParkingInfoWorker;
	private static final String TAG = "ParkingTaipei";
	private DrawerLayout mDrawerLayout;
	private ListView mNaviList;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove the data file of the previous format
		File filesDir = this.getApplicationContext().getFilesDir();
		File inputFile = new File(filesDir.getPath() + "/"
				+ DownloadAllDescriptionService.PARKING_DATA_FILENAME);
		if (inputFile.exists()) {
			inputFile.delete();
		}

		// When the file is missing and there is no network, the toast is shown and the layout
		// still loads, so the map opens without data.
		if (!isParkingDataFileExist()) {
			if (NetworkUtils.checkNetworkStatus(this)) {
				Intent intent = new Intent(this, DownloadDataActivity.class);
				startActivity(intent);
				finish();
				// Returning here skips setContentView and the fragment lookups, since this
				// activity is already finishing.
				return;
			} else {
				Toast.makeText(this, "無網路服務，請檢查您的網路狀態再開啟程式。",
						Toast.LENGTH_LONG).show();
			}
		}

		setContentView(R.layout.top);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		// LOCKED_CLOSED stops the drawer opening by swipe; the settings menu item still opens it
		// by code.
		mDrawerLayout
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mNaviList = (ListView) findViewById(R.id.list_navigation);

		FragmentManager fm = getSupportFragmentManager();
		mMapFragment = (ParkingMapFragment) fm.findFragmentById(R.id.map);
		mMapFragment.setOnMarkerSelectListener(mOnMarkerSelectListener);
		mMapFragment.setOnInfoClickListener(mOnInfoWindowClickListener);
		mInstant = (InstantInfoFragment) fm.findFragmentById(R.id.info);

		mParkingInfoWorker = new ParkingInfoWorker();
		mParkingInfoWorker
				.setParkingInstantInfoListener(mParkingInfoListener);

		// A single dialog fragment is created once and reused for every info-window click.
		mDetail = new DetailInfoFragment();

		// Batched analytics hits are sent every 60 seconds.
		GAServiceManager.getInstance().setDispatchPeriod(60);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so data left unloaded earlier, for example with no network at
		// start, is loaded once a network is available.
		if (!NetworkUtils.checkNetworkStatus(this)) {
			Toast.makeText(this, "無網路服務，請確認網路狀態。", Toast.LENGTH_LONG).show();
		} else {
			if (!mParkingInfoWorker.isDataReady()) {
				File filesDir = this.getApplicationContext().getFilesDir();
				String filePath = filesDir.getPath()
						+ "/"
						+ DownloadDataActivity.PARKING_DATA_FILENAME;
				mParkingInfoWorker.loadParkingData(filePath);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
		case R.id.action_settings: {
			if (mDrawerLayout.isDrawerOpen(mNaviList)) {
				mDrawerLayout.closeDrawer(mNaviList);
			} else {
				mDrawerLayout.openDrawer(mNaviList);
			}
			break;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Worker callbacks: full-data updates and data-ready both refresh the map markers, and instant
	 * data fills the three counts and the selected marker.
	 */
	private ParkingInfoWorker.ParkingInfoListener mParkingInfoListener = new ParkingInfoWorker.ParkingInfoListener() {

		@Override
		public void onUpdateAllData(ArrayList<ParkingInstantData> list) {
			// Ignores the list argument and takes the data and marker lists from the worker.
			mMapFragment.setDataMarkList(mParkingInfoWorker.getDataList(),
					mParkingInfoWorker.getMarkerList());
		}

		@Override
		public void onUpdateInstantData(ParkingInstantData data) {
			// A null result, as obtainCertainAvailable gives on failure or no match, leaves the -1
			// values set at selection.
			if (data != null) {
				mInstant.setCount1(data.mAvailibleCar);
				mInstant.setCount2(data.mAvailibleMotor);
				mInstant.setCount3(data.mAvailibleBike);
				mMapFragment.updateCurrentMarker(data.mAvailibleCar);
			}
		}

		@Override
		public void onDataReady(ArrayList<ParkingData> dataList,
				ArrayList<MarkerOptions> markList) {
			mMapFragment.setDataMarkList(dataList, markList);
		}
	};

	private GoogleMap.OnInfoWindowClickListener mOnInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {

		@Override
		public void onInfoWindowClick(Marker marker) {
			if (marker != null) {
				mDetail.setMyLocation(mMapFragment.getCurrentLocation());
				mDetail.show(getSupportFragmentManager().beginTransaction(),
						"dialog");
			}
		}
	};

	private ParkingMapFragment.OnMarkerSelectListener mOnMarkerSelectListener = new ParkingMapFragment.OnMarkerSelectListener() {

		@Override
		public void onMarkerSelect(Marker marker) {

			// Counts are set to -1 first, so the previous lot's numbers do not show while the new
			// query runs.
			mInstant.setCount1(-1);
			mInstant.setCount2(-1);
			mInstant.setCount3(-1);

			mDetail.setMarker(marker);
			if (marker == null) {
				// A deselection still starts a query, passing null instead of an id.
				mParkingInfoWorker.startQueryInstantTask(null);
			} else {
				// The parking id follows "___" in the marker title
				String title = marker.getTitle();
				// For a title such as "Lot A___123", idx is 5 and the id passed on is "123".
				int idx = title.indexOf("___");
				mParkingInfoWorker.startQueryInstantTask(title
						.substring(idx + 3));
			}
		}
	};

	/**
	 * Checks only for the current-format file name; the old-format file was already deleted in
	 * onCreate.
	 */
	private boolean isParkingDataFileExist() {
		Context context = this.getApplicationContext();
		File filesDir = context.getFilesDir();
		File inputFile = new File(filesDir.getPath() + "/"
				+ DownloadDataActivity.PARKING_DATA_FILENAME);
		return inputFile.exists();
	}
}
