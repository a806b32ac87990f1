/*
 * Holds the parking-lot markers shown on a map layer, along with the images used to draw them.
 * Items live in mOverlays, and every method that changes that list calls populate so the base
 * ItemizedOverlay re-reads size and createItem. getOverlay loads two parallel sets of five images,
 * normal and selected, with a shared index (green, orange, red, gray, faded gray) so callers can
 * pick a marker image for an item. Taps on an item go to an optional listener.
 */
package com.Galrero.android.ParkingTaipei.MapUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.Galrero.android.ParkingTaipei.R;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class ParkingPlaceItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private OnItemTappedListener mOnItemTappedListener;
	private Context mContext;

	/**
	 * When filled by getOverlay, the indexes are 0 green, 1 orange, 2 red, 3 gray and 4 faded
	 * gray, matching mSelectedDrawableArray.
	 */
	private Drawable[] mNormalDrawableArray;
	private Drawable[] mSelectedDrawableArray;

	public static interface OnItemTappedListener {
		public void onTap(OverlayItem item);
	}

	public ParkingPlaceItemizedOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom sets the image bounds so that its bottom centre rests on the item's
		// map point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
	}

	// create overlay with drawables loaded
	public static ParkingPlaceItemizedOverlay getOverlay(Context context) {
	    Resources res = context.getResources();
		// load normal drawables
		Drawable drGreen1 = res.getDrawable(R.drawable.img_parking_green_small);
		Drawable drOrange1 = res.getDrawable(R.drawable.img_parking_orange_small);
		Drawable drRed1 = res.getDrawable(R.drawable.img_parking_red_small);
		Drawable drGray1 = res.getDrawable(R.drawable.img_parking_gray_small);
		Drawable drGray1Alpha = res.getDrawable(R.drawable.img_parking_gray_small_2);
		// Alpha 160 out of 255 makes the faded gray marker about 63 percent opaque.
		drGray1Alpha.setAlpha(160);

		// load selected drawables
		Drawable drGreen2 = res.getDrawable(R.drawable.img_parking_green);
		Drawable drOrange2 = res.getDrawable(R.drawable.img_parking_orange);
		Drawable drRed2 = res.getDrawable(R.drawable.img_parking_red);
		Drawable drGray2 = res.getDrawable(R.drawable.img_parking_gray);
		Drawable drGray2Alpha = res.getDrawable(R.drawable.img_parking_gray_2);
		drGray2Alpha.setAlpha(160);

		// create overlay
		ParkingPlaceItemizedOverlay overlay = new ParkingPlaceItemizedOverlay(drGray1, context);
		overlay.setDrawables(new Drawable[] { drGreen1, drOrange1, drRed1, drGray1, drGray1Alpha },
				new Drawable[] { drGreen2, drOrange2, drRed2, drGray2, drGray2Alpha });
		
		return overlay;
	}

	/**
	 * Each input image is rebounded with boundCenterBottom and stored in a new array, replacing
	 * any earlier set. The two arrays need not be the same length.
	 */
	public void setDrawables(Drawable drawables1[], Drawable drawables2[]) {
		// normal status
		mNormalDrawableArray = new Drawable[drawables1.length];
		for (int i = 0; i < drawables1.length; ++i) {
			mNormalDrawableArray[i] = boundCenterBottom(drawables1[i]);
		}

		// selected status
		mSelectedDrawableArray = new Drawable[drawables2.length];
		for (int i = 0; i < drawables2.length; ++i) {
			mSelectedDrawableArray[i] = boundCenterBottom(drawables2[i]);
		}
	}

	public void addOverlay(OverlayItem overlayItem) {
		mOverlays.add(overlayItem);
		// populate must follow every change to mOverlays, or the overlay keeps drawing and
		// indexing the old items.
		populate();
	}

	public void addOverlayList(ArrayList<OverlayItem> list) {
		mOverlays.addAll(list);
		populate();
	}

	public void setOverlayList(ArrayList<OverlayItem> list) {
		mOverlays.clear();
		mOverlays.addAll(list);
		populate();
	}

	public void clearOverlays() {
		mOverlays.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	public void setOnItemTappedListener(OnItemTappedListener listener) {
		mOnItemTappedListener = listener;
	}

	@Override
	protected boolean onTap(int index) {
		try {
			OverlayItem oi = mOverlays.get(index);
			if (mOnItemTappedListener != null) {
				mOnItemTappedListener.onTap(oi);
			}
		} catch (Exception e) {
		}
		return true;
	}

	public Drawable getNormalDrawable(int id) {
		// Returns null before setDrawables has run; after that, an id outside the array throws
		// ArrayIndexOutOfBoundsException.
		if (mNormalDrawableArray != null) {
			return mNormalDrawableArray[id];
		} else {
			return null;
		}
	}

	public Drawable getSelectedDrawable(int id) {
		if (mSelectedDrawableArray != null) {
			return mSelectedDrawableArray[id];
		} else {
			return null;
		}
	}

	public OverlayItem getNearestItem() {
		// Returns the second item in the list when there are two or more items, the only item when
		// there is one, and null when there are none.
		if (mOverlays.size() > 1) {
			return mOverlays.get(1);
		} else if (mOverlays.size() == 0) {
			return null;
		} else {
			return mOverlays.get(0);
		}
	}
}
