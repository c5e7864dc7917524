/*
 * Starts the hour picker with START_TIME and END_TIME extras and taps Done. A start before the end
 * finishes with RESULT_OK and both hours as strings. Any other start shows the error toast, and
 * the picker stays open.
 */
package com.oblerel.activity.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TimePicker;

import com.oblerel.host.Host;
import com.oblerel.mobiletrackerclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Nothing starts the picker, so it is started with its extras. */
@RunWith(RobolectricTestRunner.class)
public class ActTimePickerTest {

	/**
	 * Hours are passed as strings, and the start picker shows the START_TIME hour.
	 */
	private static ActTimePicker open(String start, String end) {
		return Host.start(ActTimePicker.class, new Intent().putExtra("START_TIME", start).putExtra("END_TIME", end));
	}

	@Test
	public void returnsTheHoursWhenTheStartIsBeforeTheEnd() {
		ActTimePicker picker = open("8", "20");
		assertEquals(8, (int) ((TimePicker) picker.findViewById(R.id.timePickerStart)).getCurrentHour());
		((TimePicker) picker.findViewById(R.id.timePickerEnd)).setCurrentHour(9);
		picker.findViewById(R.id.BtnDone).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("8", shadowOf(picker).getResultIntent().getStringExtra("START_TIME"));
		assertEquals("9", shadowOf(picker).getResultIntent().getStringExtra("END_TIME"));
	}

	@Test
	public void refusesAStartNotBeforeTheEnd() {
		// A start equal to the end (20) and one after it (21) are both refused; the toasts are
		// reset each time so the latest toast belongs to this run.
		for (String start : new String[] { "20", "21" }) {
			ShadowToast.reset();
			ActTimePicker picker = open(start, "20");
			picker.findViewById(R.id.BtnDone).performClick();
			assertEquals(picker.getString(R.string.str_error), ShadowToast.getTextOfLatestToast());
			assertFalse(picker.isFinishing());
		}
	}
}
