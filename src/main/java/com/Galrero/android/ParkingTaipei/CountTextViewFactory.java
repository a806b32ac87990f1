/*
 * Supplies the right-aligned, vertically centred TextViews that a ViewSwitcher creates and swaps
 * between, all sharing one text size given in pixels.
 */
package com.Galrero.android.ParkingTaipei;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class CountTextViewFactory implements ViewSwitcher.ViewFactory {
	private Context mContext;
	private float mTextSize;

	public CountTextViewFactory(Context context, float size) {
		mContext = context;
		mTextSize = size;
	}

	@Override
	public View makeView() {
		TextView v = new TextView(mContext);
		// COMPLEX_UNIT_PX makes the size raw pixels, so callers must pass an already scaled value,
		// not sp.
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		v.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		return v;
	}

}
