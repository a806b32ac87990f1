package com.Galrero.android.ParkingTaipei.Data;

import com.Galrero.android.ParkingTaipei.Threads.ObtainAllAvailableThread;
import com.Galrero.android.ParkingTaipei.Threads.ObtainInstantDataThread;
import com.Galrero.android.ParkingTaipei.Threads.ParseParkingDataThread;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * A wrapper class to deal with all data maintenance including parking info, number of spaces available.
 * <p>This class serves as a wrapper for several thread work for data analyzing and querying.
 * The intention is to provide a easy to use interface for use.
 * To work with it, prepare a {@link ParkingInfoListener} for call back, the class will maintain all data and procedures
 * of data quering and analyzing in background thread automatically.
 * The instant data of {@link #startQueryAllTask ALL parking lots} is queried every 10 minutes once the
 * static data is loaded.
 * <p>For {@link #startQueryInstantTask instant data of one certain parking lot}, the data is queried every 30 seconds.
 */
public class ParkingInfoWorker {
	
	/*
	 * Thread to parse all the parking lot static data.
	 */
	private ParseParkingDataThread mParseParkingDataThread;
	/*
	 * Thread to obtain all the instant data of parking lots
	 */
	private ObtainAllAvailableThread mObtainAllAvailableThread;
	/*
	 * Thread to obtain instant data of a certain parking lot.
	 */
	private ObtainInstantDataThread mObtainInstantDataThread;
	
	/*
	 * Query API interval for instant data.
	 */
	private static final long QUERY_CERTAIN_INTERVAL = 30000;  /*30 seconds.*/
	/*
	 * Query API interval for all instant data.
	 */
	private static final long QUERY_ALL_INTERVAL = 600000; /* 10 minutes.*/
	
 	/*
	 * Data array of parking lots.
	 */
	private ArrayList<ParkingData> mParkingDataList;
	/*
	 * Marker array of parking lots.
	 */
	private ArrayList<MarkerOptions> mMarkerList;

	private ParkingInfoListener mParkingInfoListener;
	
	/**
	 * The class implements this interface to receive the data maintared in it.
	 */
	public interface ParkingInfoListener {
		/**
		 * Called when data is ready to use.
		 * @param mParkingDataList Array of parking lot datas, mostly static.
		 * @param mMarkerList Array of parking lot markers for shwoing on google map.
		 */
		public void onDataReady(ArrayList<ParkingData> mParkingDataList,
				ArrayList<MarkerOptions> mMarkerList);
		/**
		 * Receives the newly obtained instant data of the parking lot queried by startQueryInstantTask.
		 * @param parkingInstantData The instant data of parking lots.
		 */
		public void onUpdateInstantData(final ParkingInstantData parkingInstantData);
		/**
		 * Receives the newly obtained instant data of all parking lots queried by startQueryAllTask.
		 * @param parkingInstantData ArrayList of the instant data of parking lots.
		 */
		public void onUpdateAllData(ArrayList<ParkingInstantData> parkingInstantData);
	}
	
	/**
	 * A null result leaves mIsDataReady false, so a later loadParkingData call parses again.
	 */
	private ParseParkingDataThread.OnFinishedListener mOnParseFinishListener = 
			new ParseParkingDataThread.OnFinishedListener(){
				@Override
				public void onFinished(
						ArrayList<ParkingData> parkingDataArrayList) {
					mParkingDataList = parkingDataArrayList;
					// Cleared so that a later loadParkingData call can start a new parse.
					mParseParkingDataThread = null;
					if(null != mParkingDataList){
						createMarkerList(mParkingDataList);
						// The all-lot query starts only after static data is loaded, because
						// onFinishedInThread walks mParkingDataList.
						startQueryAllTask();
						// Set before onDataReady, so the listener already sees isDataReady()
						// return true.
						mIsDataReady = true;
						
						if(null != mParkingInfoListener){
							//Send data.
							mParkingInfoListener.onDataReady(
									mParkingDataList, mMarkerList);
						}
					}
				}
			};

	private ObtainAllAvailableThread.OnFinishedListener mOnObtainAllListener = 
			new ObtainAllAvailableThread.OnFinishedListener(){
				// Updates the ParkingData objects in place. These are the same objects passed to
				// onDataReady, so holders of that list see the new counts without another
				// callback.
				@Override
				public void onFinishedInThread(
						ArrayList<ParkingInstantData> parkingInstantDataList) {
					
					/* Update the availabilities in mParkingDataList according to the received instant data.*/
					int allDataCount = mParkingDataList.size();
					int allAvaiableCount = parkingInstantDataList.size();
					ParkingInstantData pid;
					ParkingData pd;
					for(int i=0; i<allAvaiableCount; i++){
						pid = parkingInstantDataList.get(i);
						for(int j=0; j<allDataCount; j++){
							pd = mParkingDataList.get(j);
							if(pid.mId.equals(pd.getId())){
								pd.setAvailableCar(pid.mAvailibleCar);
								pd.setAvailableMotor(pid.mAvailibleMotor);
								pd.setAvailableBike(pid.mAvailibleBike);
								break;
							}
						}
					}
				}
				@Override
				public void onFinishedInMain(
						ArrayList<ParkingInstantData> parkingInstantDataList) {
					// Receives the same list that onFinishedInThread has already merged into
					// mParkingDataList.
					if(null != mParkingInfoListener){
						//Send data.
						mParkingInfoListener.onUpdateAllData(parkingInstantDataList);
					}
				}
		
			};

	private ObtainInstantDataThread.OnFinishedListener mOnObtainInstantListener = 
			new ObtainInstantDataThread.OnFinishedListener(){
				@Override
				public void onFinished(
						ParkingInstantData parkingInstantData) {
					if(null != mParkingInfoListener){
						//Send data.
						mParkingInfoListener.onUpdateInstantData(parkingInstantData);
					}
				}
		
			};
   
	/**
	 * Main work body of this class.
	 * This call is <strong>REQUIRED</strong> to store and maintain following data in it:
	 * <ul>
	 * <li>Static data of all parking lots</li>
	 * <li>The Marker coordinates of parking lots(this is <strong>important</strong> if need to show markers on google map,
	 * please add parking lot markers as needed when all main UI functions ready)</li>
	 * <li>The instant data of all the parking lots for quick searching</li>
	 * 
	 * </ul>
	 * @param filePath The location of the parking lot station data.
	 */
	public void loadParkingData(String filePath){
		// While a parse is running, further calls are ignored, even with a different path.
		if(null == mParseParkingDataThread){
			mParseParkingDataThread
				= new ParseParkingDataThread(filePath, mOnParseFinishListener);
			mParseParkingDataThread.start();
		}
	}
	
	/**
	 * Hear beat query mechanism to update instant data at interval of 10 minutes.
	 * Called by mOnParseFinishListener.
	 */
	public void startQueryAllTask(){
		// The previous heartbeat thread is told to stop before a new one replaces it. Each call
		// therefore restarts the 10-minute cycle.
		if(null != mObtainAllAvailableThread){
			mObtainAllAvailableThread.stopThread();
		}
		
		mObtainAllAvailableThread = 
				new ObtainAllAvailableThread(mOnObtainAllListener, QUERY_ALL_INTERVAL);
		mObtainAllAvailableThread.start();
	}

	/**
	 * Start hear beat query mechanism to to update instant data of the certain parking lot at interval of 30 seconds.
	 * Any running query of another parking lot is stopped first; passing null only stops it.
	 * The result is delivered to onUpdateInstantData() of the listener passed to setParkingInstantInfoListener().
	 * 
	 * @param id The id of the target parking lot.
	 * @see #setParkingInstantInfoListener(ParkingInfoListener) setParkingInstantInfoListener
	 */
	public void startQueryInstantTask(String id){
		if(null != mObtainInstantDataThread){
			mObtainInstantDataThread.stopThread();
			// Nulled so that a null id leaves no reference to the stopped thread.
			mObtainInstantDataThread = null;
		}
		
		if(null != id){
			mObtainInstantDataThread
				= new ObtainInstantDataThread(id, mOnObtainInstantListener, QUERY_CERTAIN_INTERVAL);
			mObtainInstantDataThread.start();
		}
	}
	
	/**
	 * Assign or reassign the data received callback listener.
	 * <br><strong><i>Remember to call thie BEFORE {@link #startQueryInstantTask startQueryInstantTask} is called</i></strong>.
	 * @param l Variable of class ParkingInfoListener
	 */
	public void setParkingInstantInfoListener(ParkingInfoListener l){
		// The field is read at delivery time, so reassigning it redirects all later callbacks.
		// Null silences them.
		mParkingInfoListener = l;
	}
	
	private boolean mIsDataReady = false;
	
	/**
	 * @return True if data parsing is finished completely.
	 * @see ParkingInfoListener#onDataReady(ArrayList, ArrayList)
	 */
	public boolean isDataReady(){
		return mIsDataReady;
	}
	
	/**
	 * @return ArrayList of received parking data.(maybe null if not parsed yet!)
	 * @see #isDataReady() isDataReady
	 */
	public ArrayList<ParkingData> getDataList(){
		return mParkingDataList;
	}
	
	/**
	 * @return ArrayList of received Google map markers.(maybe null if not parsed yet!)
	 * @see #isDataReady() isDataReady
	 */
	public ArrayList<MarkerOptions> getMarkerList(){
		return mMarkerList;
	}
	
	/*
	 * Create markerOptions after data is ready.
	 * MarkerOptions would be the argument when addMarker().
	 * This is a time saver because creating MarkerOptions
	 * every time before addMarker() is not a good idea(need calculattion).
	 */
	private void createMarkerList(ArrayList<ParkingData> list){
		// The existing list is cleared and reused, so a reference already returned by
		// getMarkerList sees the rebuilt markers.
		if(null == mMarkerList){
			mMarkerList = new ArrayList<MarkerOptions>();
		}else{
			mMarkerList.clear();
		}
		for(ParkingData pd : list){
			MarkerOptions mo = new MarkerOptions();
			// The stored value is divided by 1,000,000 to give degrees for LatLng. For example,
			// 25033964 becomes 25.033964.
			double lat = pd.getLatitude()/1000000.0;
			double log = pd.getLongitude()/1000000.0;
			/*
			 * Snippet format:
			 * ADDRESS + "___" + PAY + "\n" + SERVICETIME
			 */
			mo.anchor(0.5f, 1.0f); //Default = (0.5f, 1.f) 
			mo.position(new LatLng(lat, log));
			// Name and id are joined with "___". Code that reads the id back from the title must
			// split on that same separator.
			mo.title(pd.getName() + "___" + pd.getId());
			mo.snippet(pd.getAddress() + "___" +
					pd.getPay() + "\n" +
					pd.getServiceTime());
			mMarkerList.add(mo);
		}
	}

}
