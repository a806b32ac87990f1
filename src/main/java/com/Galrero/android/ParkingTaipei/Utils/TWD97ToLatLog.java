/*
 * Converts TWD97 grid positions to degrees: convert removes the offsets and scale held in
 * TMParameter, finds the footpoint latitude from the meridian arc, then corrects latitude and
 * longitude with power series in the scaled easting.
 */
package com.Galrero.android.ParkingTaipei.Utils;

import android.graphics.PointF;

/**
 * Turns TWD97 TM2 coordinates (metres) into latitude and longitude (degrees).
 */
public class TWD97ToLatLog {

	/**
	 * The projection: GRS80 ellipsoid, central meridian 121 E, scale 0.9999, false easting 250000
	 * metres.
	 */
	public static class TMParameter {
		public double a = 6378137.0;
		public double b = 6356752.314140;
		public double lon0 = Math.toRadians(121);
		public double k0 = 0.9999;
		public double dx = 250000;
		public double dy = 0;
	}

	/**
	 * Inverse transverse Mercator, by the footpoint latitude.
	 * 
	 * @return x is the latitude and y the longitude, in degrees.
	 */
	public static PointF convert(TMParameter param, double x, double y) {
		double a = param.a;
		// e2 and ep2 are the first and second eccentricity squared, both derived from the two
		// semi-axes.
		double e2 = 1 - (param.b * param.b) / (a * a);
		double ep2 = e2 / (1 - e2);
		double easting = x - param.dx;
		// m is the meridian arc length from the equator, once the northing offset and the scale
		// factor are removed.
		double m = (y - param.dy) / param.k0;

		double mu = m / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
		double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
		double fp = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
				+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
				+ (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);

		double sin = Math.sin(fp);
		double cos = Math.cos(fp);
		double c1 = ep2 * cos * cos;
		double t1 = Math.tan(fp) * Math.tan(fp);
		double w = 1 - e2 * sin * sin;
		double r1 = a * (1 - e2) / Math.pow(w, 1.5);
		double n1 = a / Math.sqrt(w);
		// d is the easting over the scaled prime vertical radius; the series below expand in its
		// powers.
		double d = easting / (n1 * param.k0);

		double lat = fp - (n1 * Math.tan(fp) / r1)
				* (d * d / 2
						- (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
						+ (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1)
								* Math.pow(d, 6) / 720);
		// Worked case: x 250000 and y 0 give easting 0 and m 0, so mu, fp and d are 0, lat is 0
		// and lon is exactly lon0, 121 degrees.
		double lon = param.lon0
				+ (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
						+ (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1)
								* Math.pow(d, 5) / 120) / cos;

		return new PointF((float) Math.toDegrees(lat), (float) Math.toDegrees(lon));
	}
}
