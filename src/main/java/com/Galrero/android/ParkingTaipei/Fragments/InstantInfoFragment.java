/*
 * Inflates a panel with three count labels and exposes setters that write a count into each label.
 * The setters dereference views found in onCreateView, so they must only be called after the view
 * exists.
 */
package com.Galrero.android.ParkingTaipei.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Galrero.android.ParkingTaipei.R;

public class InstantInfoFragment extends Fragment {
	
	private static final long ROTATE_DURATION = 500;
	
	private LinearLayout mCount1Layout;
	private TextView mCount1TextView;
	private TextView mCount2TextView;
	private TextView mCount3TextView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_instant_info, container, false);
		mCount1Layout = (LinearLayout) v.findViewById(R.id.layout_placetype_1);
        mCount1TextView = (TextView) v.findViewById(R.id.text_placecount_1);
        mCount2TextView = (TextView) v.findViewById(R.id.text_placecount_2);
        mCount3TextView = (TextView) v.findViewById(R.id.text_placecount_3);
        return v;
    }
	
	public void setCount1(int value) {
		// Negative values show "--" rather than a number. For example, -1 shows "--" while 0 shows
		// "0".
		if (value < 0) {
			mCount1TextView.setText("--");
		} else {
			mCount1TextView.setText(String.valueOf(value));
		}
	}
	
	public void setCount2(int value) {
		if (value < 0) {
			mCount2TextView.setText("--");
		} else {
			mCount2TextView.setText(String.valueOf(value));
		}
	}
	
	public void setCount3(int value) {
		if (value < 0) {
			mCount3TextView.setText("--");
		} else {
			mCount3TextView.setText(String.valueOf(value));
		}
	}
}
