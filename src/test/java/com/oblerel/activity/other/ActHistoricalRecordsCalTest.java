/*
 * Opens ActHistoricalRecordsCal for one tracker, steps it to a chosen month with its arrow buttons
 * and taps day cells with touch events. It then checks which days are marked for locations and for
 * alerts, and the ActRecordsMap intent that a marked day starts. Marks are read from the calendar
 * view's private mLocDays and mAlertDays fields. Each month change is awaited on the activity's
 * mRspDaysSpecificMonth field, which turnBy compares by identity. setUp logs in before every test,
 * and open must return before showMonth, tapDay or tap are used, since these need the view's month
 * and size.
 */
package com.oblerel.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.exina.android.calendar.CalendarView;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActHistoricalRecordsCalTest {

	@Rule
	public final StandIn server = new StandIn();

	@Before
	public void setUp() throws Exception {
		Host.logIn("demo01", "pass01");
	}

	@Test
	public void marksTheMonthsDaysAndOpensTheRecordsOfAMarkedDay() {
		ActHistoricalRecordsCal cal = open(11, "Grandpa");
		showMonth(cal, 2026, 11);
		assertEquals("2026-11", ((TextView) cal.findViewById(R.id.textViewCenter)).getText().toString());
		assertMarks(cal, "[12, 28]", "[12]");

		// Day 13 has no mark in this month, so tapping it starts nothing.
		tapDay(cal, 13);
		assertNull(shadowOf(cal).getNextStartedActivity());
		tapDay(cal, 12);
		Intent intent = shadowOf(cal).getNextStartedActivity();
		assertEquals(ActRecordsMap.class.getName(), intent.getComponent().getClassName());
		assertEquals(11L, intent.getLongExtra("TRACKER_ID", 0));
		assertEquals("Grandpa", intent.getStringExtra("TRACKER_NAME"));
		assertEquals("2026-11-12", intent.getStringExtra("DATE"));
	}

	@Test
	public void neighbourMonthDaysTurnTheMonthAndClearedAlertsLeaveTheMarks() {
		ActHistoricalRecordsCal cal = open(10, "FamilyCar");
		showMonth(cal, 2026, 12);
		assertMarks(cal, "[1]", "[1]");
		// Cell (0,0) holds a day of the previous month, and tapping it turns the calendar back a
		// month instead of opening records.
		turnBy(cal, () -> tap(cal, 0, 0)); // 29 November, a previous-month day
		assertMarks(cal, "[20]", "[20]");
		turnBy(cal, () -> tap(cal, 5, 6)); // a next-month day
		assertEquals("2026-12", ((TextView) cal.findViewById(R.id.textViewCenter)).getText().toString());

		// Day 1 is both a location day and an alert day, so its records screen offers the
		// clear-alert button.
		tapDay(cal, 1);
		ActRecordsMap records = (ActRecordsMap) Host.next(cal);
		View clear = records.findViewById(R.id.clearAlertButton);
		Host.waitFor(() -> clear.getVisibility() == View.VISIBLE);
		clear.performClick();
		Host.waitFor(() -> records.getString(R.string.str_alert_has_read).equals(ShadowToast.getTextOfLatestToast()));

		// Turning away and back reloads the month, so the marks show the cleared alert: day 1
		// keeps its location mark and loses its alert mark.
		turnBy(cal, () -> cal.findViewById(R.id.btnLeft).performClick());
		assertMarks(cal, "[20]", "[20]");
		turnBy(cal, () -> cal.findViewById(R.id.btRight).performClick());
		assertMarks(cal, "[1]", "[]");
	}

	/** The calendar as the tracker list's history tab opens it, once its first month is read. */
	private static ActHistoricalRecordsCal open(int tid, String name) {
		Bundle extras = new Bundle();
		extras.putInt("TRACKER_ID", tid);
		extras.putBoolean("OWNED", true);
		extras.putString("TRACKER_NAME", name);
		ActHistoricalRecordsCal cal = Host.start(ActHistoricalRecordsCal.class,
				new Intent(RuntimeEnvironment.getApplication(), ActHistoricalRecordsCal.class).putExtras(extras));
		// Waits for the first month's response and for a laid-out calendar, because tap splits the
		// view's width and height into cells.
		Host.waitFor(() -> days(cal) != null && calendar(cal).getHeight() > 0);
		return cal;
	}

	/** Steps from the month shown (today's at first) to the given one with the arrows. */
	private static void showMonth(ActHistoricalRecordsCal cal, int year, int month) {
		CalendarView view = calendar(cal);
		// Counts months as year * 12 plus a zero-based month, which is why the target uses month -
		// 1. For example, going from view month index 8 to month 11 of the same year gives 10 - 8
		// = 2, so two right-arrow clicks.
		int steps = year * 12 + month - 1 - (view.getYear() * 12 + view.getMonth());
		// Each pass moves one month toward zero and waits for that month's days before the next
		// click.
		for (; steps != 0; steps -= Integer.signum(steps)) {
			int id = steps < 0 ? R.id.btnLeft : R.id.btRight;
			turnBy(cal, () -> cal.findViewById(id).performClick());
		}
	}

	/** Turns the month and waits for its days. */
	private static void turnBy(ActHistoricalRecordsCal cal, Runnable action) {
		Object before = days(cal);
		action.run();
		// Compares by identity: a different, non-null response object means the new month has been
		// read.
		Host.waitFor(() -> days(cal) != before && days(cal) != null);
	}

	private static void tapDay(ActHistoricalRecordsCal cal, int day) {
		CalendarView view = calendar(cal);
		// MonthDisplayHelper takes the same zero-based month and gives the day's row and column in
		// the grid.
		MonthDisplayHelper helper = new MonthDisplayHelper(view.getYear(), view.getMonth());
		tap(cal, helper.getRowOf(day), helper.getColumnOf(day));
	}

	private static void tap(ActHistoricalRecordsCal cal, int row, int column) {
		CalendarView view = calendar(cal);
		// Taps the centre of the cell in a grid of 7 columns and 6 rows. With a view 700 pixels
		// wide, column 3 gives x = 3.5 * 700 / 7 = 350.
		float x = (column + 0.5f) * view.getWidth() / 7;
		float y = (row + 0.5f) * view.getHeight() / 6;
		long now = SystemClock.uptimeMillis();
		// A down event and an up event 50 ms later at the same point make a single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void assertMarks(ActHistoricalRecordsCal cal, String locDays, String alertDays) {
		// Arrays.toString renders the marks in the form "[12, 28]", which is the format the tests
		// pass in.
		assertEquals(locDays, Arrays.toString((int[]) ReflectionHelpers.getField(calendar(cal), "mLocDays")));
		assertEquals(alertDays, Arrays.toString((int[]) ReflectionHelpers.getField(calendar(cal), "mAlertDays")));
	}

	private static CalendarView calendar(ActHistoricalRecordsCal cal) {
		return cal.findViewById(R.id.calendar);
	}

	private static Object days(ActHistoricalRecordsCal cal) {
		return ReflectionHelpers.getField(cal, "mRspDaysSpecificMonth");
	}
}
