/*
 * Feeds ParkingInstantInfoHandler SAX callbacks by hand, with no parser, to check that an
 * element's text split over several characters calls is joined before it is read.
 */
package com.Galrero.android.ParkingTaipei.Data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ParkingInstantInfoHandlerTest {

	/** An element whose text the parser hands on in pieces, as it may at its buffer's end */
	private static void element(ParkingInstantInfoHandler handler, String tag, String... pieces) {
		handler.startElement("", tag, tag, null);
		for (String piece : pieces) {
			handler.characters(piece.toCharArray(), 0, piece.length());
		}
		handler.endElement("", tag, tag);
	}

	@Test
	public void joinsTheTextOfAnElementHandedOnInPieces() {
		List<ParkingInstantData> found = new ArrayList<ParkingInstantData>();
		// Each finished PARK goes to the consumer, here the list's add.
		ParkingInstantInfoHandler handler = new ParkingInstantInfoHandler(found::add);
		handler.startElement("", "PARK", "PARK", null);
		// '00' + '2' must give '002', and '1' + '2' a count of 12, not 2.
		element(handler, "ID", "00", "2");
		element(handler, "AVAILABLECAR", "1", "2");
		element(handler, "AVAILABLEMOTOR", "5");
		handler.endElement("", "PARK", "PARK");
		ParkingInstantData data = found.get(0);
		// There is no AVAILABLEBIKE element, so that count stays -9.
		assertEquals("002 12 5 -9", data.mId + " " + data.mAvailibleCar + " " + data.mAvailibleMotor + " "
				+ data.mAvailibleBike);
	}
}
