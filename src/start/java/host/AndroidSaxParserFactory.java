/*
 * Part of the Robolectric host, not of the app. Android's SAX parsers process namespaces by
 * default, so content handlers receive local names; the JDK's parsers, which the host hands to the
 * app, don't. The test run names this factory in the javax.xml.parsers.SAXParserFactory property
 * so that the JDK's parser behaves as Android's does.
 */
package host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Delegates parser creation and features to a wrapped JDK factory; calling setNamespaceAware on
 * this object changes only the inherited flag, never the wrapped factory's.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance, not newInstance, so building the wrapped factory doesn't read the system
	 * property that names this class and recurse into it.
	 */
	private SAXParserFactory mFactory = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		// Turned on once here, so every parser made is namespace aware.
		mFactory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return mFactory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		// Forwarded so that the parsers the wrapped factory makes see the feature.
		mFactory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return mFactory.getFeature(name);
	}
}
