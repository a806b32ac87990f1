/*
 * Checks TWD97ToLatLog.convert by a round trip. A point is projected forward to TWD97 TM2 metres
 * with the transverse Mercator series, then converted back, and both degrees must match within
 * 1e-5. The returned point holds latitude in x and longitude in y.
 */
package com.Galrero.android.ParkingTaipei.Utils;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TWD97ToLatLogTest {

	/** TWD97 TM2 of a point in degrees, by the forward series of the transverse Mercator */
	private static double[] forward(double latitude, double longitude) {
		// GRS80 semi-major axis and flattening, with the TM2 scale factor 0.9999; the central
		// meridian is 121 degrees and the false easting is 250000 m.
		double a = 6378137, f = 1 / 298.257222101, k0 = 0.9999;
		double e2 = f * (2 - f), ep2 = e2 / (1 - e2);
		double p = Math.toRadians(latitude);
		double n = a / Math.sqrt(1 - e2 * Math.sin(p) * Math.sin(p));
		double t = Math.tan(p) * Math.tan(p), c = ep2 * Math.cos(p) * Math.cos(p);
		double l = Math.toRadians(longitude - 121) * Math.cos(p);
		// Meridian arc length from the equator to the latitude, by its series in e2.
		double m = a * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * p
				- (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * p)
				+ (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * p)
				- (35 * e2 * e2 * e2 / 3072) * Math.sin(6 * p));
		double x = 250000 + k0 * n * (l + (1 - t + c) * Math.pow(l, 3) / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(l, 5) / 120);
		double y = k0 * (m + n * Math.tan(p) * (l * l / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(l, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(l, 6) / 720));
		return new double[] { x, y };
	}

	@Test
	public void turnsTwd97IntoLatitudeAndLongitude() {
		double[] xy = forward(25.0375, 121.5637);
		PointF point = TWD97ToLatLog.convert(new TWD97ToLatLog.TMParameter(), xy[0], xy[1]);
		assertEquals(25.0375, point.x, 1e-5);
		assertEquals(121.5637, point.y, 1e-5);
	}
}
