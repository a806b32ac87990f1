/*
 * Shows a dialog with the name, address and remaining details of the selected parking marker, and
 * can open driving directions from the current location to it. Callers may call setMarker and
 * setMyLocation before or after the dialog is built. setContent fills the text only when both the
 * TextView and the marker exist, so onCreateDialog calls it again once the view is made. The
 * positive button needs both a marker and a location; if either is missing it shows a toast
 * instead.
 */
package com.Galrero.android.ParkingTaipei.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.Galrero.android.ParkingTaipei.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class DetailInfoFragment extends DialogFragment {
	
	private TextView mContentTextView;
	
	private Marker mMarker;
	private Location mCurrLocation;
	
	public DetailInfoFragment() {}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		TextView tv = new TextView(getActivity());
		mContentTextView = tv;
		// getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
		// avoid scaling it a second time.
		int padding = getResources().getDimensionPixelSize(R.dimen.padding_2);
		float textSize = getResources().getDimension(R.dimen.text_small);
		tv.setPadding(padding, padding, padding, padding);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setContent();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.icon);
		builder.setTitle("詳細資料");
		builder.setView(tv);
		builder.setPositiveButton("導航", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ((mMarker != null) && (mCurrLocation != null)) {
					LatLng pos = mMarker.getPosition();
					// saddr is the stored current location and daddr is the marker position, both
					// as "lat,lng". ACTION_VIEW lets whichever app handles this URL open the
					// route.
					Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr=" + mCurrLocation.getLatitude() +
							"," + mCurrLocation.getLongitude() + "&daddr=" + pos.latitude + "," + pos.longitude);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					dismiss();
				} else {
					Toast.makeText(getActivity(), "尚未選擇目標", Toast.LENGTH_SHORT).show();
				}
			}
        });
		builder.setNegativeButton("關閉", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
        });
		return builder.create();
	}
	
	public void setMyLocation(Location l) {
		mCurrLocation = l;
	}
	
	/**
	 * A null marker clears the target for the positive button but leaves the previous text on
	 * screen.
	 */
	public void setMarker(Marker marker) {
		mMarker = marker;
		if (marker != null) {
			setContent();
		}
	}
	
	private void setContent() {
		if ((mContentTextView != null) && (mMarker != null)) {
			// Title and snippet hold their parts separated by "___"
			String title = mMarker.getTitle();
			// Both the title and the snippet must contain "___". Otherwise indexOf returns -1 and
			// substring throws.
			int last = title.indexOf("___");
			String name = title.substring(0, last);
			
			String snippet = mMarker.getSnippet();
			last = snippet.indexOf("___");
			String address = snippet.substring(0, last);
			// Skips the three-character separator. For example, "A Rd.___30/h" gives the address
			// "A Rd." and the rest "30/h".
			String payAndServiceTime = snippet.substring(last + 3);
			mContentTextView.setText(name + "\n\n" + address + "\n\n" + payAndServiceTime);
		}
	}
}
