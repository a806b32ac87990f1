/*
 * Downloads the parking description XML over HTTP on a background thread and turns it into
 * ParkingData records with ParkingInfoHandler. run posts MSG_START, reads the whole response as
 * Big5 text, parses it, and posts MSG_FOUND for each record and MSG_FINISH at the end. mHandler
 * replays these messages as OnParsingListener calls on the thread whose Looper it was built with.
 * Call start() rather than run(), so the network work stays off that thread.
 */
package com.Galrero.android.ParkingTaipei.Data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Galrero.android.ParkingTaipei.LocalDB.LocalDataBaseManager;

import java.io.BufferedReader;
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

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * To obtain and analyze parking data when only Internet available.
 */
public class ParkingInfoParserThread extends Thread{

	/**
	 * Message codes carried in what, mapped one-to-one onto the three listener methods.
	 */
	private static final int MSG_START = 0;
	private static final int MSG_FOUND = 1;
	private static final int MSG_FINISH = 2;

	private Context mContext;
	private LocalDataBaseManager mLocalDataBaseManager;
	private OnParsingListener mOnParsingListener;
	/**
	 * Created with no Looper argument, this Handler binds to the Looper of the thread that
	 * constructs the object, so constructing the thread object on the UI thread puts every
	 * callback there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:
				if (null != mOnParsingListener) {
					mOnParsingListener.onStart();
				}
				break;

			case MSG_FOUND:
				if (null != mOnParsingListener) {
					mOnParsingListener.onItemFound((ParkingData) msg.obj);
				}
				break;
				
			case MSG_FINISH:
				if (null != mOnParsingListener) {
					mOnParsingListener.onFinish();
				}
				break;
			}
		}
		
	};

	/**
	 * Background thread callback interface.
	 */
	public interface OnParsingListener {

		/**
		 * Called when the thread starts.
		 */
		public void onStart();
		
		/**
		 * Called when a item is found.(run in UI thread)
		 * 
		 * @param data The parking lot data object.
		 */
		public void onItemFound(ParkingData data);
		
		/**
		 * The thread finished.(run in UI thread)
		 */
		public void onFinish();

	}

	/**
	 * Only the listener argument is stored.
	 */
	public ParkingInfoParserThread(Context context, OnParsingListener l) {
		mOnParsingListener = l;
	}

	/**
	 * Reads the stream to its end in 1024-char chunks, decoding bytes as Big5; a null stream gives
	 * "", and the stream is closed even when reading throws.
	 */
	public static String convertStreamToString(InputStream is)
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

	@Override
	public void run() {
		String allInfoUrl = "http://its.taipei.gov.tw/atis_index/data/get.aspx?xml=alldescriptions";
		// START is posted before any network work, so onStart comes before every onItemFound.
		mHandler.sendEmptyMessage(MSG_START);
		try {
			URL url = new URL(allInfoUrl);
			URLConnection conn = url.openConnection();
			InputStream is = conn.getInputStream();
			// The full body is buffered as a String first, so decoding happens here and the parser
			// reads characters instead of picking an encoding from bytes.
			String string = convertStreamToString(is);

			// Parsing XML
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(string));

			// Create a SAXParserFactory instance.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Create a SAXParser instance.
			SAXParser sp = spf.newSAXParser();
			// Create a XMLReader instance.
			XMLReader xr = sp.getXMLReader();
			// Never resolve external entities from the downloaded document.
			xr.setEntityResolver(new EntityResolver() {

				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// An empty source makes any external entity or DTD reference expand to no
					// text, with nothing fetched.
					return new InputSource(new StringReader(""));
				}

			});
			// Set subclass ParkingInfoHandler as content handler.
			xr.setContentHandler(new ParkingInfoHandler(
					new ParkingInfoHandler.OnItemFoundListener() {

						@Override
						public void onItemFound(ParkingData data) {
							// Each record crosses to the Handler's thread as the message object,
							// in parse order.
							mHandler.sendMessage(mHandler.obtainMessage(MSG_FOUND, data));
						}

					}));
			// Start parsing.
			xr.parse(inputSource);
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
		// Reached after a normal parse and after any of the four caught exceptions, so onFinish
		// also follows a failure; records found before a SAXException have already been posted.
		mHandler.sendEmptyMessage(MSG_FINISH);
	}
	
}
