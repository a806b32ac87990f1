/*
 * Small working replacement for the city's parking feed server (which can't be reached here). It
 * answers the app's own URLs, reached through the JVM's HTTP proxy settings, with Big5 XML built
 * from a data file of lots (DATA/PARK, the tags that ParkingInfoHandler reads):
 *   xmlquery.jsp?...querytype=alldescriptions and get.aspx?xml=alldescriptions: every lot;
 *   xmlquery.jsp?...querytype=allavailable: ID and AVAILABLE* of every lot;
 *   xmlquery.jsp?...querytype=certainnumber&parkid=ID: the same for the lot with that ID.
 * As the city's feed, the xmlquery.jsp answers carry '&' in a text raw (the app turns it into a
 * space before parsing the saved descriptions); the get.aspx answer, parsed as it comes, escapes it.
 * The data file is read at every request, so a change to it shows in the next answer.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeedServer {
	public static final File DEFAULT_DATA = new File("stubs/feed/parking_lots.xml");

	private static HttpServer sServer;
	private static File sDataFile;

	/**
	 * Serves the lots of dataFile from now on. The first call starts the server on a free port of
	 * this machine and points the JVM's HTTP proxy at it.
	 */
	public static synchronized void start(File dataFile) throws IOException {
		sDataFile = dataFile;
		if (sServer == null) {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			sServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
			sServer.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					answer(exchange);
				}
			});
			sServer.start();
			System.setProperty("http.proxyHost", loopback.getHostAddress());
			System.setProperty("http.proxyPort", String.valueOf(sServer.getAddress().getPort()));
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getQuery();
		for (String pair : (rawQuery == null) ? new String[0] : rawQuery.split("&")) {
			int idx = pair.indexOf('=');
			query.put(pair.substring(0, Math.max(idx, 0)), pair.substring(idx + 1));
		}
		boolean rawAmp = !path.endsWith("/get.aspx");
		String type = rawAmp ? query.get("querytype") : query.get("xml");
		String xml = null;
		try {
			if ("alldescriptions".equals(type)) {
				xml = lots(null, false, rawAmp);
			} else if ("allavailable".equals(type)) {
				xml = lots(null, true, rawAmp);
			} else if ("certainnumber".equals(type) && query.containsKey("parkid")) {
				xml = lots(query.get("parkid"), true, rawAmp);
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] body = (xml == null) ? new byte[0] : xml.getBytes("Big5");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=Big5");
		exchange.sendResponseHeaders((xml == null) ? 404 : 200, (body.length == 0) ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/**
	 * @param id Only the lot with this ID, or every lot when null.
	 * @param availability Only ID and the AVAILABLE* tags, or every tag.
	 * @param rawAmp '&' in a text as it is, or escaped.
	 */
	private static String lots(String id, boolean availability, boolean rawAmp) throws Exception {
		NodeList parks = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(sDataFile)
				.getElementsByTagName("PARK");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"Big5\"?>\n<DATA>\n");
		for (int i = 0; i < parks.getLength(); i++) {
			Element park = (Element) parks.item(i);
			if ((id != null) && !id.equals(park.getElementsByTagName("ID").item(0).getTextContent())) {
				continue;
			}
			sb.append("<PARK>");
			for (Node n = park.getFirstChild(); n != null; n = n.getNextSibling()) {
				String tag = n.getNodeName();
				if ((n instanceof Element)
						&& (!availability || tag.equals("ID") || tag.startsWith("AVAILABLE"))) {
					String text = n.getTextContent();
					text = (rawAmp ? text : text.replace("&", "&amp;")).replace("<", "&lt;");
					sb.append('<').append(tag).append('>').append(text).append("</").append(tag).append('>');
				}
			}
			sb.append("</PARK>\n");
		}
		return sb.append("</DATA>\n").toString();
	}
}
