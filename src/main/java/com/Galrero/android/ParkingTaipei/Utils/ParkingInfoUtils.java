/*
 * Picks the map icon index for a lot from its type and free car count, using the thresholds and
 * indexes that ParkingMapFragment defines.
 */
package com.Galrero.android.ParkingTaipei.Utils;

import com.Galrero.android.ParkingTaipei.Data.ParkingData;
import com.Galrero.android.ParkingTaipei.Fragments.ParkingMapFragment;

public class ParkingInfoUtils {

	/**
	 * Index into the overlay's drawable arrays, in the tiers of ParkingMapFragment: a lot whose
	 * type isn't 1 gets the static drawable, the others one by their available car count.
	 */
	public static int getDrawableIndex(ParkingData data) {
		int available = data.getAvailableCar();
		if (data.getType() != 1) {
			return ParkingMapFragment.INDEX_STATIC;
		} else if (available > ParkingMapFragment.THRESHOLD_MANY) {
			return ParkingMapFragment.INDEX_MANY;
		} else if (available > ParkingMapFragment.THRESHOLD_FEW) {
			return ParkingMapFragment.INDEX_FEW;
		} else if (available == ParkingMapFragment.THRESHOLD_FEW) {
			return ParkingMapFragment.INDEX_NO;
		}
		return ParkingMapFragment.INDEX_NA;
	}
}
