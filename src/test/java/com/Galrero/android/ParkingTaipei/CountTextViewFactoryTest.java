/*
 * Checks the views CountTextViewFactory makes: the text size as given, and right-aligned,
 * vertically centred text.
 */
package com.Galrero.android.ParkingTaipei;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountTextViewFactoryTest {

	@Test
	public void makesRightAlignedCountsOfTheGivenSize() {
		TextView view = (TextView) new CountTextViewFactory(RuntimeEnvironment.getApplication(), 30).makeView();
		// getTextSize reports pixels, and a delta of 0 demands exactly 30.
		assertEquals(30, view.getTextSize(), 0);
		assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, view.getGravity());
	}
}
