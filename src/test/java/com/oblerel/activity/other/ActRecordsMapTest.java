/*
 * Exercises the map of one tracker's reports for a day, against the StandIn server, with demo01
 * logged in before each test. start builds the extras the calendar passes, and open also waits
 * until the first page's end time is drawn, since reports load in the background. Left and right
 * arrows step between markers on a page, while front and back arrows load older or newer pages.
 * The clear buttons mark alerts read. Outcomes that change no page show up as toasts, which
 * assertNoRecord and clickAndWaitForRead wait for by comparing the toast count before and after a
 * click.
 */
package com.oblerel.activity.other;

import static com.oblerel.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.BitMapCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActRecordsMapTest {

	@Rule
	public final StandIn server = new StandIn();

	@Before
	public void setUp() throws Exception {
		// Every test reads tracker 11 as demo01, whose login must be in place before the map asks
		// the server for records.
		Host.logIn("demo01", "pass01");
	}

	@Test
	public void showsTheDaysRouteAndStepsThroughItsMarkers() {
		// The map opens on the day's newest page, focused on its latest report.
		ActRecordsMap map = open(11, "Grandpa", "2026-11-12");
		assertPage(map, "2026-11-12 08:50:00", "2026-11-12 12:55:00");
		// The snippet describes the focused marker; 1.1 m/s × 3.6 = 3.96 km/h, shown rounded as 4.
		assertTrue(text(map, R.id.txtSnippet).contains("2026-11-12 12:55:00"));
		// 1.1 m/s
		assertTrue(text(map, R.id.txtSnippet).contains("Speed:4km/h"));
		assertEquals("Grandpa", text(map, R.id.txtTitle));
		// The camera is centred on the focused report at zoom 13.
		CameraPosition camera = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap().getCameraPosition();
		assertEquals(35.7249, camera.target.latitude, 1e-9);
		assertEquals(13f, camera.zoom, 0f);
		// The tracker photo arrives asynchronously and is cached under the tracker id as a string
		// key; the photo view must show that same bitmap.
		Host.waitFor(() -> BitMapCache.getImage("11") != null);
		assertEquals(BitMapCache.getImage("11"),
				((BitmapDrawable) ((ImageView) map.findViewById(R.id.imageViewPhoto)).getDrawable()).getBitmap());

		// Left moves one marker earlier (12:55 to 12:50) and right moves back; right again from
		// the last marker has nothing to show.
		map.findViewById(R.id.imageViewLeft).performClick();
		assertTrue(text(map, R.id.txtSnippet).contains("2026-11-12 12:50:00"));
		map.findViewById(R.id.imageViewRight).performClick();
		assertTrue(text(map, R.id.txtSnippet).contains("2026-11-12 12:55:00"));
		assertNoRecord(map, R.id.imageViewRight);
	}

	@Test
	public void pagesThroughTheDayFiftyReportsAPage() {
		ActRecordsMap map = open(11, "Grandpa", "2026-11-12");
		// Front loads the older page, so the test waits for its start time rather than reading at
		// once.
		map.findViewById(R.id.imageViewFront).performClick();
		Host.waitFor(() -> text(map, R.id.tvStartTime).equals("2026-11-12 08:00:00"));
		assertPage(map, "2026-11-12 08:00:00", "2026-11-12 08:45:00");

		// Past the last page the offset steps back and the last page stays.
		assertNoRecord(map, R.id.imageViewFront);
		assertPage(map, "2026-11-12 08:00:00", "2026-11-12 08:45:00");
		// Back returns to the newest page, and back again from there toasts that there is no
		// record.
		map.findViewById(R.id.imageViewBack).performClick();
		Host.waitFor(() -> text(map, R.id.tvEndTime).equals("2026-11-12 12:55:00"));
		assertPage(map, "2026-11-12 08:50:00", "2026-11-12 12:55:00");
		assertNoRecord(map, R.id.imageViewBack);
	}

	@Test
	public void clearsThePagesAlertRangeAndTheFocusedAlert() {
		ActRecordsMap map = open(11, "Grandpa", "2026-11-12");
		View clearOne = map.findViewById(R.id.clearAlertButton);
		View clearAll = map.findViewById(R.id.clearAllAlertButton);
		// Clear all shows while the page has pending alerts, and clear one only while the focused
		// marker is itself an alert.
		assertEquals(View.VISIBLE, clearAll.getVisibility());
		assertEquals(View.INVISIBLE, clearOne.getVisibility());
		// Clearing all marks every alert in this page's time range as read.
		clickAndWaitForRead(map, clearAll);
		assertEquals(View.INVISIBLE, clearAll.getVisibility());

		// The next page's alert was outside the cleared range.
		map.findViewById(R.id.imageViewFront).performClick();
		Host.waitFor(() -> text(map, R.id.tvStartTime).equals("2026-11-12 08:00:00"));
		assertEquals(View.VISIBLE, clearAll.getVisibility());
		// Five steps left from the focused 08:45 report pass 08:40, 08:35, 08:30 and 08:25,
		// landing on the 08:20 alert.
		for (int i = 0; i < 5; i++) {
			map.findViewById(R.id.imageViewLeft).performClick();
		}
		assertTrue(text(map, R.id.txtSnippet).contains("2026-11-12 08:20:00"));
		assertEquals(View.VISIBLE, clearOne.getVisibility());
		// That alert was the page's last pending one, so clear all hides as well.
		clickAndWaitForRead(map, clearOne);
		assertEquals(View.INVISIBLE, clearAll.getVisibility());

		// Read again from the server, the first page has no pending alert left.
		map.findViewById(R.id.imageViewBack).performClick();
		Host.waitFor(() -> text(map, R.id.tvEndTime).equals("2026-11-12 12:55:00"));
		assertEquals(View.INVISIBLE, clearAll.getVisibility());
	}

	@Test
	public void clearAllOnAPageWithOneAlertUnmarksIt() {
		// Clear all acts on the page's alert range, so it works even though the focused marker
		// carries no alert.
		ActRecordsMap map = open(11, "Grandpa", "2026-11-12");
		map.findViewById(R.id.imageViewFront).performClick();
		Host.waitFor(() -> text(map, R.id.tvStartTime).equals("2026-11-12 08:00:00"));
		// The focused marker is the page's latest report, not its one alert.
		clickAndWaitForRead(map, map.findViewById(R.id.clearAllAlertButton));
		assertEquals(View.INVISIBLE, map.findViewById(R.id.clearAllAlertButton).getVisibility());
	}

	@Test
	public void aDayWithoutReportsShowsNoRecords() {
		int toasts = ShadowToast.shownToastCount();
		// start is used instead of open, because a day without reports never fills the end time;
		// the test waits for the toast instead.
		ActRecordsMap map = start(11, "Grandpa", "2026-11-13");
		Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(map.getString(R.string.str_norecord), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(map, R.id.tvEndTime));
	}

	/** The records map as the calendar opens it for a day, once the day's first page is drawn. */
	private static ActRecordsMap open(long tid, String name, String date) {
		ActRecordsMap map = start(tid, name, date);
		Host.waitFor(() -> !text(map, R.id.tvEndTime).isEmpty());
		return map;
	}

	/**
	 * These extras are the set the calendar hands over: tracker id and name, ownership, a null SN
	 * and the day as yyyy-MM-dd.
	 */
	private static ActRecordsMap start(long tid, String name, String date) {
		Bundle extras = new Bundle();
		extras.putLong("TRACKER_ID", tid);
		extras.putString("TRACKER_NAME", name);
		extras.putBoolean("OWNED", true);
		extras.putString("SN", null);
		extras.putString("DATE", date);
		return Host.start(ActRecordsMap.class,
				new Intent(RuntimeEnvironment.getApplication(), ActRecordsMap.class).putExtras(extras));
	}

	private static void assertPage(ActRecordsMap map, String start, String end) {
		assertEquals(start, text(map, R.id.tvStartTime));
		assertEquals(end, text(map, R.id.tvEndTime));
	}

	private static void assertNoRecord(ActRecordsMap map, int button) {
		// The count is taken before the click, so a toast left over from an earlier step is not
		// mistaken for this one.
		int toasts = ShadowToast.shownToastCount();
		map.findViewById(button).performClick();
		Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(map.getString(R.string.str_norecord), ShadowToast.getTextOfLatestToast());
	}

	private static void clickAndWaitForRead(ActRecordsMap map, View button) {
		// As in assertNoRecord, only a toast shown after this click counts, and it must be the
		// alert-read message.
		int toasts = ShadowToast.shownToastCount();
		button.performClick();
		Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(map.getString(R.string.str_alert_has_read), ShadowToast.getTextOfLatestToast());
	}
}
