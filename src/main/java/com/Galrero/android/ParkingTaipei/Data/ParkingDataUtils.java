/*
 * Fetches parking data from an XML query service and turns it into lists of ParkingData or
 * ParkingInstantData. Each fetch reads the whole response as Big5 text, then feeds it to a SAX
 * reader whose handler reports each parsed item to a listener that adds it to a list. Descriptions
 * can also be downloaded raw into a file and later parsed from that file, which converts TWD97
 * coordinates to microdegree latitude and longitude. Two filters then select lots by area or by
 * distance from a point.
 */
package com.Galrero.android.ParkingTaipei.Data;

import android.graphics.PointF;
import android.location.Location;
import android.util.Log;

import com.Galrero.android.ParkingTaipei.Utils.TWD97ToLatLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ParkingDataUtils {
	/**
	 * All three queries go to the same endpoint and differ by querytype; CERTAIN_AVAILIBLE ends
	 * with "parkid=" so the lot id is appended directly.
	 */
	private static final String ALL_AVAILIBLE = "http://tisv.tpis.nat.gov.tw/Exchange/xmlquery.jsp?userid=YOUR_USER_ID&password=YOUR_PASSWORD&querytype=allavailable";
	private static final String ALL_DESCRIPTIONS = "http://tisv.tpis.nat.gov.tw/Exchange/xmlquery.jsp?userid=YOUR_USER_ID&password=YOUR_PASSWORD&querytype=alldescriptions";
	private static final String CERTAIN_AVAILIBLE = "http://tisv.tpis.nat.gov.tw/Exchange/xmlquery.jsp?userid=YOUR_USER_ID&password=YOUR_PASSWORD&querytype=certainnumber&parkid=";

	/**
	 * Gives the first item parsed from the single-lot query, or null when the request or parsing
	 * fails or the response holds no item. Errors are only printed, never thrown.
	 */
	public static ParkingInstantData obtainCertainAvailable(String uniqueID) {
		final ArrayList<ParkingInstantData> list = new ArrayList<ParkingInstantData>();

		try {
			URL url = new URL(CERTAIN_AVAILIBLE + uniqueID);
			URLConnection con = url.openConnection();
			InputStream html = con.getInputStream();
			// The whole response is read into memory as Big5 before parsing, so the parser sees
			// characters rather than raw bytes.
			String xml = convertStreamToString(html);
			InputSource source = new InputSource();
			source.setCharacterStream(new StringReader(xml));
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			ParkingInstantInfoHandler handler = new ParkingInstantInfoHandler(
					new ParkingInstantInfoHandler.OnItemFoundListener() {
						@Override
						public void onItemFound(ParkingInstantData data) {
							list.add(data);
						}
					});
			xr.setContentHandler(handler);
			xr.parse(source);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		ParkingInstantData data = null;
		if (list.size() > 0) {
			data = list.get(0);
		}

		return data;
	}

	/**
	 * Never returns null: any failure is logged and yields whatever items were added before the
	 * error, possibly an empty list.
	 */
	public static ArrayList<ParkingInstantData> obtainAllAvailable() {
		final ArrayList<ParkingInstantData> list = new ArrayList<ParkingInstantData>();

		try {
			URL url = new URL(ALL_AVAILIBLE);
			URLConnection con = url.openConnection();
			InputStream html = con.getInputStream();
			String xml = convertStreamToString(html);
			InputSource source = new InputSource();
			source.setCharacterStream(new StringReader(xml));
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			ParkingInstantInfoHandler handler = new ParkingInstantInfoHandler(
					new ParkingInstantInfoHandler.OnItemFoundListener() {
						@Override
						public void onItemFound(ParkingInstantData data) {
							list.add(data);
						}
					});
			xr.setContentHandler(handler);
			xr.parse(source);
		} catch (MalformedURLException e) {
			Log.d("TestScene", "MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("TestScene", "IOException");
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			Log.d("TestScene", "ParserConfigurationException");
			e.printStackTrace();
		} catch (SAXException e) {
			Log.d("TestScene", "SAXException  " + e.getLocalizedMessage());
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Same fetch-and-parse flow as obtainAllAvailable, but yields descriptions without coordinate
	 * conversion, so latitude and longitude stay 0.
	 */
	public static ArrayList<ParkingData> obtainAllDescriptions() {
		final ArrayList<ParkingData> list = new ArrayList<ParkingData>();

		try {
			URL url = new URL(ALL_DESCRIPTIONS);
			URLConnection con = url.openConnection();
			InputStream html = con.getInputStream();
			String xml = convertStreamToString(html);
			InputSource source = new InputSource();
			source.setCharacterStream(new StringReader(xml));
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			ParkingInfoHandler handler = new ParkingInfoHandler(
					new ParkingInfoHandler.OnItemFoundListener() {
						@Override
						public void onItemFound(ParkingData data) {
							list.add(data);
						}
					});
			xr.setContentHandler(handler);
			xr.parse(source);
		} catch (MalformedURLException e) {
			Log.d("TestScene", "MalformedURLException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("TestScene", "IOException");
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			Log.d("TestScene", "ParserConfigurationException");
			e.printStackTrace();
		} catch (SAXException e) {
			Log.d("TestScene", "SAXException  " + e.getLocalizedMessage());
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Unlike the network versions, this one lets I/O and parse errors reach the caller, and it
	 * fills in latitude and longitude for each lot.
	 */
	public static ArrayList<ParkingData> obtainAllDescriptions(File file)
			throws IOException, ParserConfigurationException, SAXException {
		final ArrayList<ParkingData> list = new ArrayList<ParkingData>();

		InputStream input = new FileInputStream(file.getPath());
		String xml = convertStreamToString(input);
		// Every "&" becomes a space before parsing, so a bare ampersand in the text cannot stop
		// the SAX parser; an entity reference such as "&amp;" also turns into the plain text "
		// amp;".
		xml = xml.replace("&", " ");
		InputSource source = new InputSource();
		source.setCharacterStream(new StringReader(xml));
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		ParkingInfoHandler handler = new ParkingInfoHandler(
				new ParkingInfoHandler.OnItemFoundListener() {
					@Override
					public void onItemFound(ParkingData data) {
						// Convert TWD97 coordinates to latitude/longitude in microdegrees; a lot
						// without coordinate text keeps no position
						if ((data.getTW97X() != null) && (data.getTW97Y() != null)) {
							double x = Double.parseDouble(data.getTW97X());
							double y = Double.parseDouble(data.getTW97Y());
							TWD97ToLatLog.TMParameter param = new TWD97ToLatLog.TMParameter();
							PointF point = TWD97ToLatLog.convert(param, x, y);

							// point.x is stored as latitude and point.y as longitude, each scaled
							// by 1e6 and truncated to int, e.g. 121.5170 becomes 121517000.
							data.setLatitude((int) (point.x * 1E6f));
							data.setLongitude((int) (point.y * 1E6f));
						}

						list.add(data);
					}
				});

		xr.setContentHandler(handler);
		xr.parse(source);

		return list;
	}

	/**
	 * Copies the response bytes to the file unchanged, still Big5, in 1024-byte chunks, replacing
	 * any earlier file. The finally block closes the network stream even when opening the file
	 * fails.
	 */
	public static void downloadParkingListXml(File file) throws IOException {
		URL url = new URL(ALL_DESCRIPTIONS);
		URLConnection con = url.openConnection();
		InputStream html = con.getInputStream();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file.getPath());
			byte[] b = new byte[1024];
			while (true) {
				int num = html.read(b);
				if (num == -1) {
					break;
				}
				fos.write(b, 0, num);
			}
			fos.flush();
		} finally {
			html.close();
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Matches area with equals, so the comparison is exact and case-sensitive; lots whose area is
	 * null never match. The input list is left unchanged.
	 */
	public static ArrayList<ParkingData> findParkingPlaceByArea(
			ArrayList<ParkingData> list, String area) {
		ArrayList<ParkingData> target = new ArrayList<ParkingData>();

		int size = list.size();
		for (int i = 0; i < size; i++) {
			ParkingData data = list.get(i);
			if (area.equals(data.getArea())) {
				target.add(data);
			}
		}
		return target;
	}

	/**
	 * distance is in meters, as Location.distanceBetween reports. Stored microdegrees are divided
	 * by 1e6 back to degrees, so a lot that never got coordinates is measured from 0,0 and is
	 * normally left out.
	 */
	public static ArrayList<ParkingData> findParkingPlaceByDistance(
			ArrayList<ParkingData> list, float latitude, float longitude,
			float distance) {
		ArrayList<ParkingData> target = new ArrayList<ParkingData>();

		// One results array is reused for every lot; only results[0], the distance, is read.
		float[] results = new float[3];
		for (ParkingData data : list) {
			Location.distanceBetween(latitude, longitude, data.getLatitude() / 1000000.0,
					data.getLongitude() / 1000000.0, results);
			if (results[0] <= distance) {
				target.add(data);
			}
		}
		return target;
	}

	/**
	 * Decodes the stream as Big5 and always closes it; a null stream gives an empty string instead
	 * of an exception.
	 */
	private static String convertStreamToString(InputStream is)
			throws IOException {
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is,
						"Big5"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}
}
