/*
 * Stand-in for Google Maps Android API v2's SupportMapFragment (a renderer that can't run here):
 * its view is a plain frame that draws no tiles and shows the info window of the selected marker;
 * getMap() gives the map once the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setBackgroundColor(0xFFE8E4D8);
		mMap = new GoogleMap(view);
		return view;
	}

	public final GoogleMap getMap() {
		return mMap;
	}
}
