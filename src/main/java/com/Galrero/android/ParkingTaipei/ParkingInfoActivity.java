/*
 * Shows parking places on a map with their live availability counts, plus a detail panel for one
 * selected place. On creation it checks for the parsed description file. If the file is missing
 * and a network is up, it hands off to a download screen; otherwise it wires up the map, menu and
 * buttons. onResume parses the file on a worker thread into mParkingDataList, starts bulk
 * availability refreshes and waits for a location fix, and whichever of data or fix arrives second
 * selects the nearest place. Selecting a place starts a per-place availability thread and a text
 * switcher thread. onPause stops all threads so onResume can recreate them.
 */
package com.Galrero.android.ParkingTaipei;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.Galrero.android.ParkingTaipei.Data.ParkingData;
import com.Galrero.android.ParkingTaipei.Data.ParkingInstantData;
import com.Galrero.android.ParkingTaipei.MapUtils.CustomMapView;
import com.Galrero.android.ParkingTaipei.MapUtils.ParkingPlaceItemizedOverlay;
import com.Galrero.android.ParkingTaipei.Threads.ObtainAllAvailableThread;
import com.Galrero.android.ParkingTaipei.Threads.ObtainInstantDataThread;
import com.Galrero.android.ParkingTaipei.Threads.ParseParkingDataThread;
import com.Galrero.android.ParkingTaipei.Utils.LocationUtils;
import com.Galrero.android.ParkingTaipei.Utils.NetworkUtils;
import com.Galrero.android.ParkingTaipei.Utils.ParkingInfoUtils;
import com.Galrero.android.ParkingTaipei.ViewController.Rotate3dAnimation;
import com.Galrero.android.ParkingTaipei.ViewController.UpdateTextSwitcherThread;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Map activity that also builds the child views of the address TextSwitcher through makeView.
 */
public class ParkingInfoActivity extends MapActivity implements ViewSwitcher.ViewFactory {
	/**
	 * Base name of the description file in the app files directory. The file that is actually read
	 * has the "_ver2" suffix, and the bare name is deleted at startup.
	 */
	public static final String PARKING_DATA_FILENAME ="all_parking_description";
	/**
	 * Both intervals are in milliseconds and are passed to the availability threads as their query
	 * interval.
	 */
	private static final long QUERY_ALL_INTERVAL = 600000;	//10min
	private static final long QUERY_CERTAIN_INTERVAL = 30000;	//30sec
	private static final long ROTATE_DURATION = 500;
	/**
	 * Per-type cap used by getVisibleItem. Because the check there is count <= 40, up to 41
	 * markers of one type can be added.
	 */
	private static final int MAX_NUMBER_OF_ITEM = 40;
	
	private static final String SHARED_PREF = "preference";
	/**
	 * Number of launches counted before the one-time rating dialog is shown.
	 */
	private static final int TIMES_FOR_RATING = 20;
	
	private CustomMapView mMapView;
	private MyLocationOverlay mMyLocationOverlay;
	private LocationManager mLocationManager;
	private String mLocationProvider;
	private ParkingPlaceItemizedOverlay mParkingPlaceItemizedOverlay;
	/**
	 * Currently selected marker. Its snippet holds the decimal index of its place in
	 * mParkingDataList, and several methods parse it back to look up that place.
	 */
	private OverlayItem mSelectedItem;

	/**
	 * Set once a location is known. It is paired with mIsDataReady so that whichever of the
	 * location fix or the data parse finishes last picks the default selection.
	 */
	private boolean mIsLocationReady;
	private boolean mIsDataReady;
	/**
	 * When false, only type 1 places are drawn. The static toggle button flips it.
	 */
	private boolean mIsDisplayStatic;
	
	/**
	 * All places parsed from the description file. It is null until the parse thread delivers a
	 * list, and getVisibleItem treats null as nothing to show.
	 */
	private ArrayList<ParkingData> mParkingDataList;
	
	private TextView mTextCount1;
	private TextView mTextCount2;
	private TextView mTextCount3;
	private TextSwitcher mTextSwitcher;
	private TextView mStatusInfoTextView;
	private ScrollView mInfoScrollView;
	private TextView mInfoTextView;
	private RelativeLayout mMenuLayout;
	private RelativeLayout mLayoutCount1;
	private ImageButton mMenuImageButton;
	private ImageButton mCloseImageButton;
	private ImageButton mDisplayStaticImageButton;
	private ImageButton mMapHomeImageButton;
	private ImageButton mDirectionImageButton;
	
	/**
	 * Id of the selected place, used to query its instant availability. It is set in
	 * setSelectedItem and reused in onResume.
	 */
	private String mCurrentId;
	
	private ObtainInstantDataThread mObtainInstantDataThread;
	private ObtainAllAvailableThread mObtainAllAvailableThread;
	private UpdateTextSwitcherThread mUpdateTextSwitcherThread;
	
	private AlertDialog mAlertDialog;
	
	private AdView mAdView;
	private AdRequest mAdRequest;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//delete the old file
		File filesDir = getApplicationContext().getFilesDir();
		// Only the unsuffixed file is removed here; the "_ver2" file checked just below is kept.
		File f = new File(filesDir.getPath() + "/" + PARKING_DATA_FILENAME);
		if (f.exists())
		{
			f.delete();
		}
		
		// With no data file and a working network, control moves to DownloadDataActivity and this
		// activity finishes, and the return skips all view setup. With no network, a long toast is
		// shown and setup continues without a data file.
		if (!isParkingDataFileExist())
		{
			boolean status = NetworkUtils.checkNetworkStatus(this);
			if (status)
			{
				Intent i = new Intent(this, DownloadDataActivity.class);
				startActivity(i);
				finish();
				return;
			}
			else
			{
				Toast.makeText(this, "無網路服務，請檢查您的網路狀態再開啟程式。", Toast.LENGTH_LONG).show();
			}
		}
		
		SharedPreferences settings = this.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		// Counts launches: each launch below 20 stores times+1. For example, after 20 launches the
		// stored value is 20, so the 21st launch takes the else branch and shows the dialog. It
		// then records "isdialogshown" so later launches skip the dialog.
		int times = settings.getInt("times", 0);
		
		if (times < TIMES_FOR_RATING)
		{
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putInt("times", times+1);
		    editor.commit();
		}
		else
		{
			boolean isDialogShown = settings.getBoolean("isdialogshown", false);
			if (!isDialogShown)
			{
				createRatingDialog(this);
				SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean("isdialogshown", true);
			    editor.commit();
			}
		}

	    
		
		setContentView(R.layout.main);
		
		
		mTextCount1 = (TextView)findViewById(R.id.text_placecount_1);
		mTextCount2 = (TextView)findViewById(R.id.text_placecount_2);
		mTextCount3 = (TextView)findViewById(R.id.text_placecount_3);
		mInfoScrollView = (ScrollView)findViewById(R.id.scrollview_detailinfo);
		mStatusInfoTextView = (TextView)findViewById(R.id.textview_statusinfo);
		mInfoTextView = (TextView)findViewById(R.id.text_info);
		// Tapping the detail text hides its scroll view; the marker tap handler can show it again.
		mInfoTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mInfoScrollView.setVisibility(View.INVISIBLE);
			}
		});
		
		mTextSwitcher = (TextSwitcher) findViewById(R.id.text_address);
        // The factory must be set before any text is set, because the switcher builds its two
        // child views through makeView.
        mTextSwitcher.setFactory(this);
        mTextSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.scale_in));
        mTextSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.push_right_out));
        
        mMenuLayout = (RelativeLayout)findViewById(R.id.layout_menu);
        mMenuImageButton = (ImageButton)findViewById(R.id.imagebutton_menu);
        mMenuImageButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// The menu layout is made VISIBLE only in onAnimationEnd, after the opening
				// rotation completes.
				Rotate3dAnimation.rotate(mMenuLayout, 1, 1, ROTATE_DURATION, false, new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						mMenuLayout.setVisibility(View.VISIBLE);
					}
				});
			}
        	
        });
        
        mCloseImageButton = (ImageButton)findViewById(R.id.imagebutton_close);
        mCloseImageButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Rotate3dAnimation.rotate(mMenuLayout, 1, 1, ROTATE_DURATION, true, new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						// Hiding happens only after the closing rotation ends, and the animation
						// is then cleared from the layout.
						mMenuLayout.setVisibility(View.INVISIBLE);
						mMenuLayout.clearAnimation();
					}
				});
			}
        	
        });
        
        mDisplayStaticImageButton = (ImageButton)findViewById(R.id.imagebutton_showstatic);
        mDisplayStaticImageButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Alpha 160 dims the icon to mark static places as hidden, and 255 marks them as
				// shown. The same drawable is set back, and the overlay is rebuilt with an
				// invalidate so the change appears at once.
				Drawable dr = mDisplayStaticImageButton.getDrawable();
				if (mIsDisplayStatic)
				{
					mIsDisplayStatic = false;
					dr.setAlpha(160);
				}
				else
				{
					mIsDisplayStatic = true;
					dr.setAlpha(255);
				}
				mDisplayStaticImageButton.setImageDrawable(dr);
				updateItemizedOverlay(true);
			}
		});
        
        mLayoutCount1 = (RelativeLayout) findViewById(R.id.layout_placetype_1);
        
        mMapHomeImageButton = (ImageButton) findViewById(R.id.imagebutton_maphome);
        mDirectionImageButton = (ImageButton) findViewById(R.id.imagebutton_direction);
		
        mMapView = (CustomMapView)findViewById(R.id.map_main);
        // Each pan or zoom rebuilds the visible markers from the new viewport without forcing an
        // invalidate.
        mMapView.setOnPanListener(new CustomMapView.OnPanAndZoomListener()
		{
			@Override
			public void onZoom(int newZoom, int oldZoom)
			{
				updateItemizedOverlay(false);
			}
			
			@Override
			public void onPan()
			{
				updateItemizedOverlay(false);
			}
		});
        mMapView.setBuiltInZoomControls(true);
        
        //Set the initial zoom level
        MapController controller = mMapView.getController();
        // Zoom 16 is the starting level, applied before any location is known.
        controller.setZoom(16);
        List<Overlay> overlay = mMapView.getOverlays();
        
        //Get Device GPS Information
        mMyLocationOverlay = new MyLocationOverlay(this, mMapView);
        
        // The location overlay is only enabled later, in onResume, so its last fix may be null
        // here. The LocationManager's last known location is the fallback, and any exception there
        // simply leaves location null.
        Location location = mMyLocationOverlay.getLastFix();
        if (location == null)
        {
        	//Fall back to the last known location of the location manager
            try
            {
            	mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                mLocationProvider = LocationUtils.getLocationProvider(mLocationManager);
                location = mLocationManager.getLastKnownLocation(mLocationProvider);
            }
            catch(Exception ex)
            {
            }
        }
        if (location != null)
        {
        	mIsLocationReady = true;
        	//Center the map on the current location
            GeoPoint geoPoint = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
            controller.setCenter(geoPoint);
            // With a known location, the status text is removed and the home button shown
            // immediately. Otherwise both changes wait for the first fix in onResume.
            mStatusInfoTextView.setVisibility(View.GONE);
            mMapHomeImageButton.setVisibility(View.VISIBLE);
        }
        else
        {
        	//No location yet, use a default center in Taipei
        	GeoPoint geoPoint = new GeoPoint(25071075, 121559835);
            controller.setCenter(geoPoint);
        }

        mParkingPlaceItemizedOverlay = ParkingPlaceItemizedOverlay.getOverlay(this);
        mParkingPlaceItemizedOverlay.setOnItemTappedListener(new ParkingPlaceItemizedOverlay.OnItemTappedListener()
        {
			@Override
			public void onTap(OverlayItem item)
			{
				// Tapping the selected marker toggles the detail panel. Tapping a different marker
				// hides the panel and moves the selection.
				if (item.equals(mSelectedItem))
				{
					if (mInfoScrollView.getVisibility() == View.VISIBLE)
						mInfoScrollView.setVisibility(View.INVISIBLE);
					else
						mInfoScrollView.setVisibility(View.VISIBLE);
				}
				else
				{
					mInfoScrollView.setVisibility(View.INVISIBLE);
					setSelectedItem(item);
				}
			}
		});
        
        // The parking overlay is added before the location overlay, so the location marker is
        // drawn on top.
        overlay.add(mParkingPlaceItemizedOverlay);
        overlay.add(mMyLocationOverlay);
        
        mMapHomeImageButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Recenters on the live fix, if there is one, and rebuilds the markers once the
				// animation finishes, because the viewport has changed.
				GeoPoint geoPoint = mMyLocationOverlay.getMyLocation();
				if (geoPoint != null)
				{
					mMapView.getController().animateTo(geoPoint, new Runnable()
					{
						public void run()
						{
							updateItemizedOverlay(false);
						}
					});
				}
			}
		});
        
        mDirectionImageButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				try
				{
					// Any failure here, such as no fix, no selection or no handler for the intent,
					// is caught and the tap does nothing. Place data stores microdegrees, so
					// dividing by 1e6 gives the degrees the route URL uses.
					Location currentLocation = mMyLocationOverlay.getLastFix();
					
					int index = Integer.parseInt(mSelectedItem.getSnippet());
					ParkingData data = mParkingDataList.get(index);
					startMapDirection(currentLocation.getLatitude(), currentLocation.getLongitude(), data.getLatitude() / 1e6, data.getLongitude() / 1e6);
				}
				catch (Exception e)
				{
					
				}
			}
		});
        
        ImageView imageview = (ImageView)findViewById(R.id.image_logo);
        imageview.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
	            Uri uri = Uri.parse("market://search?q=pub:GALRERO%20Inc.");
			    Intent it = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(it);
			}
		});
        
        //hide static layout by default
        mIsDisplayStatic = false;
        // Starts with static places hidden and the icon dimmed to match the toggle's off state.
        Drawable dr = mDisplayStaticImageButton.getDrawable();
		dr.setAlpha(160);
		mDisplayStaticImageButton.setImageDrawable(dr);
		
		// Stays false until a parse in onResume returns a non-null list.
		mIsDataReady = false;
		
		
		mAdView = (AdView)findViewById(R.id.adView);
		mAdRequest = new AdRequest();
		mAdView.loadAd(mAdRequest);
	}
	
    /**
     * Stores the three counts on the selected place and displays them. A negative value, such as
     * the -9 placeholder from setSelectedItem, is shown as "--". Only the car count can be
     * animated, with its text swapped mid-rotation by DisplayNextView; the other two counts are
     * set directly.
     */
    private void updateAvailable(int number1, int number2, int number3, boolean isAnimation)
    {
	    int index = Integer.parseInt(mSelectedItem.getSnippet());
	    ParkingData data = mParkingDataList.get(index);
	    data.setAvailableCar(number1);
	    data.setAvailableMotor(number2);
	    data.setAvailableBike(number3);
	    
	    if (isAnimation)
	    {
	    	if (number1 < 0)
		    	Rotate3dAnimation.applyRotation(mLayoutCount1, 0.5f, 0.5f, ROTATE_DURATION, new DisplayNextView(mTextCount1, "--"));
		    else
		    	Rotate3dAnimation.applyRotation(mLayoutCount1, 0.5f, 0.5f, ROTATE_DURATION, new DisplayNextView(mTextCount1, String.valueOf(number1)));
	    }
	    else
	    {
	    	if (number1 < 0)
		    	mTextCount1.setText("--");
		    else
		    	mTextCount1.setText(String.valueOf(number1));
	    }
	    
	    if (number2 < 0)
	    	mTextCount2.setText("--");
	    else
	    	mTextCount2.setText(String.valueOf(number2));
	    
	    if (number3 < 0)
	    	mTextCount3.setText("--");
	    else
	    	mTextCount3.setText(String.valueOf(number3));
    }
    	
    
    /**
     * Rotation callback that puts the stored text into the stored view when Rotate3dAnimation
     * calls onDisplayNext.
     */
    private class DisplayNextView implements Rotate3dAnimation.RotateAnimationListener
    {
        private TextView mTextView;
    	private String mString;
    	
	    public DisplayNextView(TextView v, String s)
	    {
	    	mTextView = v;
	    	mString = s;
	    }
	
		@Override
		public void onDisplayNext()
		{
			mTextView.setText(mString);
		}
    }

	  

	/**
	 * Rebuilds the marker list from the current map center and spans; while the data list is not
	 * loaded, the overlay is left unchanged. refreshMap adds an explicit invalidate, which callers
	 * use after data or toggle changes but not after pans or zooms.
	 */
	private void updateItemizedOverlay(boolean refreshMap)
	{
        int latitudeSpan = mMapView.getLatitudeSpan(); 
        int longitudeSpan = mMapView.getLongitudeSpan();
        
        GeoPoint geoPoint = mMapView.getMapCenter();
        ArrayList<OverlayItem> overlayList = getVisibleItem(geoPoint, latitudeSpan, longitudeSpan);
		if (overlayList != null)
			mParkingPlaceItemizedOverlay.setOverlayList(overlayList);
        
        if (refreshMap)
        	mMapView.invalidate();
	}
	
	/**
	 * A null item is ignored. The old marker goes back to its normal drawable and the new one gets
	 * the selected drawable, both chosen from the place data by ParkingInfoUtils. The per-place
	 * availability thread is then replaced, the counts reset to unknown, the text switcher thread
	 * restarted with name and address, and the detail text rebuilt.
	 */
	private void setSelectedItem(OverlayItem item)
	{
		
		if (item != null)
		{
			if (mObtainInstantDataThread != null)
			{
				mObtainInstantDataThread.stopThread();
				mObtainInstantDataThread = null;
			}
			
			int index = 0;
			ParkingData data;
			
			if (mSelectedItem != null)
			{
				index = Integer.parseInt(mSelectedItem.getSnippet());
				data = mParkingDataList.get(index);
				int drawableIndex = ParkingInfoUtils.getDrawableIndex(data);
				mSelectedItem.setMarker(mParkingPlaceItemizedOverlay.getNormalDrawable(drawableIndex));
			}
					
			mSelectedItem = item;
			
			index = Integer.parseInt(item.getSnippet());
			data = mParkingDataList.get(index);
			int drawableIndex = ParkingInfoUtils.getDrawableIndex(data);
			item.setMarker(mParkingPlaceItemizedOverlay.getSelectedDrawable(drawableIndex));
			
			mCurrentId = data.getId();
			
			mTextSwitcher.setText(data.getAddress());

			//set all available data to unknown
			updateAvailable(-9, -9, -9, false);
			
			if (mObtainInstantDataThread != null)
			{
				mObtainInstantDataThread.stopThread();
			}
			
			// Queries the selected id with the 30-second interval; a null result leaves the
			// displayed counts unchanged.
			mObtainInstantDataThread = new ObtainInstantDataThread(mCurrentId, new ObtainInstantDataThread.OnFinishedListener()
			{
				@Override
				public void onFinished(ParkingInstantData parkingInstantData)
				{
					if (parkingInstantData != null)
				    {
						updateAvailable(parkingInstantData.mAvailibleCar,
								parkingInstantData.mAvailibleMotor, parkingInstantData.mAvailibleBike, true);
				    }
				}
			}, QUERY_CERTAIN_INTERVAL);
			
			mObtainInstantDataThread.start();
			
			if (mUpdateTextSwitcherThread != null)
				mUpdateTextSwitcherThread.stopThread();
			
		    String[] strings = new String[2];
		    strings[0] = data.getName();
		    strings[1] = data.getAddress();
		    mUpdateTextSwitcherThread = new UpdateTextSwitcherThread(strings, mTextSwitcher, 5000);
		    mUpdateTextSwitcherThread.start();
		    
		    //Update Detail Information
		    mTextCount1.setText("...");
		    // The detail text is area/name, then pay, then summary, then a fixed source line,
		    // separated by blank lines.
		    String info = "";
		    info += data.getArea() + "/" + data.getName() + "\n\n";
		    info += data.getPay() +"\n\n";
		    info += data.getSummary()+"\n";
		    info += "資料來源：台北市政府交通局";
		    mInfoTextView.setText(info);
		}
	}

	/**
	 * Returns null when the data is not loaded, otherwise markers for places inside the viewport.
	 * Bounds extend half a span on each side of the center and are compared strictly. For example,
	 * center latitude 25050000 with span 20000 keeps latitudes strictly between 25040000 and
	 * 25060000.
	 */
	private ArrayList<OverlayItem> getVisibleItem(GeoPoint geoPoint, int latitudeSpan, int longitudeSpan)
	{
		if (mParkingDataList == null)
			return null;
		
		ArrayList<OverlayItem> overlayList = new ArrayList<OverlayItem>();
		
		
		int centerLat = geoPoint.getLatitudeE6();
		int centerLon = geoPoint.getLongitudeE6();
		int maxLat = centerLat + latitudeSpan / 2;
		int minLat = centerLat - latitudeSpan / 2;
		int maxLon = centerLon + longitudeSpan / 2;
		int minLon = centerLon - longitudeSpan / 2;
		
		int selectedIndex = -1;
		if (mSelectedItem != null)
			selectedIndex = Integer.parseInt(mSelectedItem.getSnippet());
		
		//add the first data directly
		int size = mParkingDataList.size();
		int instantCount = 0;
		int staticCount = 0;
		// The place at index 0 is added regardless of the viewport and the caps, and it is not
		// counted toward either cap.
		if (size != 0)
		{
			ParkingData data = mParkingDataList.get(0);
			GeoPoint tempPoint = new GeoPoint(data.getLatitude(), data.getLongitude());
			OverlayItem item = new OverlayItem(tempPoint, data.getName(), String.valueOf(0));
			
			int drawableIndex = ParkingInfoUtils.getDrawableIndex(data);
    		Drawable drawable;
    		
			//Set the selected and normal drawable of every items
    		if (selectedIndex == 0)
    		{
    			drawable = mParkingPlaceItemizedOverlay.getSelectedDrawable(drawableIndex);
    			mSelectedItem = item;
    		}
    		else
    		{
    			drawable = mParkingPlaceItemizedOverlay.getNormalDrawable(drawableIndex);
    		}
			item.setMarker(drawable);
			
			overlayList.add(item);
		}
		
		//Add the visible items to list
		for (int i = 1; i < size; i++)
		{
			ParkingData data = mParkingDataList.get(i);
			int tempLat = data.getLatitude();
			int tempLon = data.getLongitude();
			
			if (tempLat > minLat && tempLat < maxLat
				    && tempLon > minLon && tempLon < maxLon)
			{
				int type = data.getType();
				// Type 1 places are always eligible, and other types only when static display is
				// on. Each type is limited by its own counter.
				if ((type == 1 && instantCount <= MAX_NUMBER_OF_ITEM) 
						|| (type != 1 && mIsDisplayStatic && staticCount <= MAX_NUMBER_OF_ITEM)) 
				{
					GeoPoint tempPoint = new GeoPoint(tempLat, tempLon);
					OverlayItem item = new OverlayItem(tempPoint, data.getName(), String.valueOf(i));
					
					int drawableIndex = ParkingInfoUtils.getDrawableIndex(data);
		    		Drawable drawable;
		    		
					//Set the selected and normal drawable of every items
		    		if (selectedIndex == i)
		    		{
		    			drawable = mParkingPlaceItemizedOverlay.getSelectedDrawable(drawableIndex);
		    			mSelectedItem = item;
		    		}
		    		else
		    		{
		    			drawable = mParkingPlaceItemizedOverlay.getNormalDrawable(drawableIndex);
		    		}
					item.setMarker(drawable);
					
					overlayList.add(item);
					
					//count the visible items of each type
					if (type == 1)
						instantCount ++;
					else
						staticCount ++;
				}
			}
			
			// The early exit happens only when both caps are passed. With static display off, the
			// static count stays zero, so the loop scans the whole list.
			if (instantCount > MAX_NUMBER_OF_ITEM && staticCount > MAX_NUMBER_OF_ITEM)
				return overlayList;
		}
		
		return overlayList;
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}
	
	/**
	 * Checks only for the "_ver2" file, which is the same path onResume parses.
	 */
	private boolean isParkingDataFileExist()
	{
		File filesDir = getApplicationContext().getFilesDir();
		File f = new File(filesDir.getPath() + "/" + PARKING_DATA_FILENAME + "_ver2");
		
		return f.exists();
	}
	
    @Override 
    public void onResume()
    {
    	super.onResume();
    	
    	// Without a network, only the status text changes; location tracking, parsing and the
    	// refresh threads are not started.
    	boolean status = NetworkUtils.checkNetworkStatus(this);
    	if (!status)
    	{
    		mStatusInfoTextView.setText("無網路服務，請確認網路狀態。");
    		return;
    	}
    	
    	mMyLocationOverlay.enableMyLocation();
    	mMyLocationOverlay.runOnFirstFix(new Runnable()
    	{
    	     public void run()
    	     {
    	    	 
    	    	 // Changes to the status view and the map camera, and the default selection, are posted
    	    	 // to the view's queue rather than run directly in this callback's thread.
    	    	 mStatusInfoTextView.post(new Runnable()
    	    	 {
    	    		 @Override
    	    		 public void run()
    	    		 {
    	    			 // The status text slides out only if it is still visible, and the home
    	    			 // button appears once the slide ends.
    	    			 if (mStatusInfoTextView.getVisibility() == View.VISIBLE)
    	    			 {
	    	                 Animation tempAnim = AnimationUtils.loadAnimation(
	    	                		 getApplicationContext(), R.anim.push_right_out); 
	    	                 tempAnim.setAnimationListener(new Animation.AnimationListener() {

	    						@Override
								public void onAnimationStart(Animation animation)
	    						{
								}

	    						@Override
								public void onAnimationRepeat(Animation animation)
	    						{
								}

	    						@Override
								public void onAnimationEnd(Animation animation)
	    						{
	    							mStatusInfoTextView.setVisibility(View.GONE);
	    							mMapHomeImageButton.setVisibility(View.VISIBLE);
								}
	    	                	
	    	                });
	    	                mStatusInfoTextView.startAnimation(tempAnim);
    	    			 }
    	                 GeoPoint geoPoint = mMyLocationOverlay.getMyLocation();
		     	         // Centers on the first fix and rebuilds the markers when the animation
		     	         // finishes.
		     	         mMapView.getController().animateTo(geoPoint, new Runnable()
		     		     {
		     			     public void run()
		     			     {
		     			    	 updateItemizedOverlay(false);
		     			     }
		     		     });
		         // The default selection happens here only if the data has already loaded;
		         // otherwise the parse callback makes it.
		         if (mSelectedItem == null && mIsDataReady)
		         {
		        	 //Select the nearest item as the default item of information panel
		        	 OverlayItem item = mParkingPlaceItemizedOverlay.getNearestItem();
		     		 mSelectedItem = item;
		     		 setSelectedItem(item);
                 }
		         mIsLocationReady = true;
    	    		 }
    	    	 });
    	     }
    	});
    	
    	// The first resume parses the "_ver2" file on a thread. Later resumes keep the parsed list
    	// and only restart the bulk refresh thread that onPause stopped.
    	if (!mIsDataReady)
    	{
    		File filesDir = getApplicationContext().getFilesDir();
            String filepath = filesDir.getPath() +"/"+ PARKING_DATA_FILENAME+"_ver2";
    		ParseParkingDataThread thread = new ParseParkingDataThread(filepath, new ParseParkingDataThread.OnFinishedListener()
            {
    			@Override
    			public void onFinished(ArrayList<ParkingData> idList)
    			{
    				// A null list leaves mIsDataReady false, so the next resume parses the file
    				// again.
    				mParkingDataList = idList;
    				if (idList != null)
    				{
    					updateItemizedOverlay(true);
    					// onFinishedInThread copies counts onto the place with a matching id,
    					// stopping at the first match, and ignores unmatched ids; each result is
    					// checked against every place. onFinishedInMain then redraws the markers
    					// with the new counts.
    					mObtainAllAvailableThread = new ObtainAllAvailableThread(new ObtainAllAvailableThread.OnFinishedListener()
						{
							@Override
							public void onFinishedInThread(ArrayList<ParkingInstantData> dataList)
						    {
	   						    int allDataCount = mParkingDataList.size();
							    int allAvaiableCount = dataList.size();
							    
							    for (int i=0; i<allAvaiableCount; i++)
							    {
								    ParkingInstantData pid = dataList.get(i);
								    for (int j=0; j<allDataCount; j++)
								    {
							    	    ParkingData pd = mParkingDataList.get(j);
								        if (pid.mId.equals(pd.getId()))
								        {
								    	    pd.setAvailableCar(pid.mAvailibleCar);
								    	    pd.setAvailableMotor(pid.mAvailibleMotor);
								    	    pd.setAvailableBike(pid.mAvailibleBike);
								    	    break;
								        }
								    }
							    }
						    }
						    
							@Override
							public void onFinishedInMain(ArrayList<ParkingInstantData> dataList)
							{
								updateItemizedOverlay(true);
							}
						    
						}, QUERY_ALL_INTERVAL);
				        mObtainAllAvailableThread.start();      
    					
    					// Same check as in the first-fix callback: the default is picked only once
    					// both data and location are ready.
    					if (mSelectedItem == null && mIsLocationReady)
    					{
    						//Select the nearest item as the default item of information panel
    						OverlayItem item = mParkingPlaceItemizedOverlay.getNearestItem();
    		        		mSelectedItem = item;
    		        		setSelectedItem(item);
    					}
    					mIsDataReady = true;
    				}
    			}
            });
    		thread.start();
           
    	}
    	else
    	{
    		// Performs the same merge as the parse branch, using the list parsed on an earlier
    		// resume.
    		mObtainAllAvailableThread = new ObtainAllAvailableThread(new ObtainAllAvailableThread.OnFinishedListener()
    		{
    			@Override
				public void onFinishedInThread(ArrayList<ParkingInstantData> dataList)
			    {
  						    int allDataCount = mParkingDataList.size();
						    int allAvaiableCount = dataList.size();
						    
						    for (int i=0; i<allAvaiableCount; i++)
						    {
							    ParkingInstantData pid = dataList.get(i);
							    for (int j=0; j<allDataCount; j++)
							    {
						    	    ParkingData pd = mParkingDataList.get(j);
							        if (pid.mId.equals(pd.getId()))
							        {
							    	    pd.setAvailableCar(pid.mAvailibleCar);
							    	    pd.setAvailableMotor(pid.mAvailibleMotor);
							    	    pd.setAvailableBike(pid.mAvailibleBike);
							    	    break;
							        }
							    }
						    }
			    }
			    
				@Override
				public void onFinishedInMain(ArrayList<ParkingInstantData> dataList)
				{
					updateItemizedOverlay(true);
				}
			    
			}, QUERY_ALL_INTERVAL);
	        mObtainAllAvailableThread.start();
    	}
    	
    	// After a pause the selection survives but its threads were stopped, so both are recreated
    	// here for mCurrentId.
    	if (mSelectedItem != null)
    	{
    		int index = Integer.parseInt(mSelectedItem.getSnippet());
    		ParkingData data = mParkingDataList.get(index);
    		String[] strings = new String[2];
    	    strings[0] = data.getName();
    	    strings[1] = data.getAddress();
    	    mObtainInstantDataThread = new ObtainInstantDataThread(mCurrentId, new ObtainInstantDataThread.OnFinishedListener()
			{
				@Override
				public void onFinished(ParkingInstantData parkingInstantData)
				{
					if (parkingInstantData != null)
				    {
						updateAvailable(parkingInstantData.mAvailibleCar,
								parkingInstantData.mAvailibleMotor, parkingInstantData.mAvailibleBike, true);
				    }		
				}
			}, QUERY_CERTAIN_INTERVAL);
	    	mObtainInstantDataThread.start();
    	    
	    	mUpdateTextSwitcherThread = new UpdateTextSwitcherThread(strings, mTextSwitcher, 5000);
	        mUpdateTextSwitcherThread.start();
    	}
    }
    
    /**
     * Takes coordinates in degrees and writes them into a directions URL; ACTION_VIEW lets the
     * system choose the handler.
     */
    private void startMapDirection(double startlat, double startlon, double destlat, double destlon)
    {
    	Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr="+startlat+","+startlon+"&daddr="+destlat+","+destlon);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }
    
    /**
     * The dialog is kept in mAlertDialog so the close button's listener can dismiss it. The rating
     * button opens the app's store page.
     */
    private void createRatingDialog(Context context)
    {
    	LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    	View view = inflater.inflate(R.layout.ratingdialog, null);
    	
    	Button ratingButton = (Button) view.findViewById(R.id.button_rating);
    	ratingButton.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				Uri uri = Uri.parse("market://details?id=com.Galrero.android.ParkingTaipei");
			    Intent it = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(it);
			}
    	});
    	Button closeButton = (Button) view.findViewById(R.id.button_close);
    	closeButton.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				mAlertDialog.dismiss();
			}
    	});
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		
		mAlertDialog = builder.create();
		mAlertDialog.setTitle("喜歡Mr.P嗎？");
		mAlertDialog.show();

    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    	// Stops location updates, then stops and nulls each running thread, which is why onResume
    	// recreates them.
    	mMyLocationOverlay.disableMyLocation();
    	if (mObtainInstantDataThread != null)
    	{
    		mObtainInstantDataThread.stopThread();
    		mObtainInstantDataThread = null;
    	}
		if (mObtainAllAvailableThread != null)
		{
			mObtainAllAvailableThread.stopThread();
			mObtainAllAvailableThread = null;
		}
    	if (mUpdateTextSwitcherThread != null)
    	{
    		mUpdateTextSwitcherThread.stopThread();
    		mUpdateTextSwitcherThread = null;
        }
    }
    
    @Override
    public void onStop()
    {
    	super.onStop();
    	SharedPreferences settings = getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		// Example: a stored time from an earlier day starts the service. A stored time from
		// earlier today, or one later than now, does not. The day, month and year fields are read
		// in local time.
		Date lastDate = new Date(settings.getLong("lastupdate", 0));
		
		Date nowDate = new Date(System.currentTimeMillis());
		
		// The description download service starts when the day differs from the stored
		// "lastupdate" day and the current time is later. A missing value reads as 0.
		boolean isQueried = (nowDate.getDate() == lastDate.getDate())
				&& (nowDate.getMonth() == lastDate.getMonth()) && (nowDate.getYear() == lastDate.getYear());
		if (!isQueried && nowDate.compareTo(lastDate) >0)
		{
			getApplicationContext().startService(new Intent(this, DownloadAllDescriptionService.class));
		}
    }
    
    @Override
	public void onDestroy()
	{
    	super.onDestroy(); 
    	
    	// Destroy the AdView.
		if (mAdView != null) {
			mAdView.destroy();
		}
	}
    
    @Override
	public View makeView()
	{
    	// Called by the TextSwitcher for each child view. getDimension returns pixels, so the size
    	// is applied with COMPLEX_UNIT_PX.
    	TextView t = new TextView(this);
        t.setGravity(Gravity.CENTER);
        t.setMaxLines(3);
        Resources res = getResources();
        float size = res.getDimension(R.dimen.text_middle);
        int color = res.getColor(R.color.textcolor_number);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        t.setLineSpacing(0f, 1.2f);
        t.setTextColor(color);
        return t;
	}




}
