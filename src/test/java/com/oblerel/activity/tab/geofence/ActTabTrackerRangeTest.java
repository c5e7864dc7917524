/*
 * Robolectric tests of the geofence range tab: the five fence slots, the settings rows, and
 * drawing circles, rectangles and polygons on the map. Each test logs in, then start builds the
 * intent the tracker list would send and shows the "maintab3" tab. open waits until the tab has
 * logged its location read and enabled its slot spinner. What the map draws is read through
 * reflection from the map's private lists, and map touches are made by turning a LatLng into view
 * pixels around the camera. reread drops the data caches so that a second open gets fences from
 * the server, which is how saves are checked.
 */
package com.oblerel.activity.tab.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.oblerel.activity.main.ActTabController;
import com.oblerel.activity.tab.basic.SettingItem;
import com.oblerel.data.tracker.ActivePeriod;
import com.oblerel.data.tracker.CGeoPoint;
import com.oblerel.data.tracker.NewGeoFenceRange;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.DataCacheFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The range tab of an owned tracker, opened from the tracker's tab host, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ActTabTrackerRangeTest {

	/** Tracker 10's fence rid 0 ("Home", circle of 500 m), tracker 11's last report, Tokyo's default. */
	private static final LatLng HOME = new LatLng(25.033, 121.5654);
	private static final LatLng LAST_11 = new LatLng(35.6895, 139.6917);
	private static final LatLng TOKYO = new LatLng(35.6762, 139.6503);
	/**
	 * These strings are compared with toast texts exactly, so they must match what the tab shows.
	 */
	private static final String NO_SETTING = "No settings";
	private static final String SAVED = "Update successful";
	private static final String SHAPE_ERROR = "Invalid geofence shape";

	/**
	 * The StandIn rule is rebuilt for each test; its service's "store" field is also used as a
	 * lock in one test.
	 */
	@Rule
	public final StandIn server = new StandIn();

	/**
	 * Every test needs a logged-in session, since each tab reads its data through the server.
	 */
	@Before
	public void setUp() throws Exception {
		Host.logIn("demo01", "pass01");
	}

	/**
	 * Tracker 10 has a fence in slot 0 and none in slots 1 to 4.
	 */
	@Test
	public void openShowsTheSlotsAndDrawsFenceZero() {
		ActTabTrackerRange range = open(10);
		Spinner spinner = range.findViewById(R.id.spinnerIndex);
		// A filled slot is labelled with a trailing "*", an empty one with its number alone.
		assertEquals("1*", spinner.getAdapter().getItem(0));
		assertEquals("2", spinner.getAdapter().getItem(1));
		assertEquals(5, spinner.getAdapter().getCount());
		Circle circle = only(range, "mCircles");
		assertEquals(HOME, circle.getCenter());
		// The circle's radius is read through reflection from the map's circle object.
		assertEquals(500.0, (double) field(circle, "mRadius"), 0);
		assertEquals(HOME, map(range).getCameraPosition().target);
		assertEquals(13f, map(range).getCameraPosition().zoom, 0);
		// With a fence shown, edit, delete and OK are visible and cancel is not.
		assertButtons(range, R.id.buttonEdit, R.id.imgBtnDelete, R.id.imageButtonOK);
		List<SettingItem> rows = rows(range);
		assertEquals("Home", rows.get(1).getTitle());
		// Rows 3 and 4 hold "1" and "2" for this fence; the decode test shows that those two rows
		// together give the alert type.
		assertEquals("1", rows.get(3).getContent());
		assertEquals("2", rows.get(4).getContent());
		assertEquals("Always on", rows.get(6).getTitle());
	}

	@Test
	public void trackerWithoutFenceShowsItsOwnSlotsAndPositions() {
		// Opening tracker 10 first fills the fence cache, so the following open proves the cache
		// is kept per tracker.
		open(10);
		// The second tracker's tab reads its own fences, not the first tracker's cached ones.
		ActTabTrackerRange range = open(11);
		// No "*" on the first slot, since tracker 11 has no fence saved.
		assertEquals("1", ((Spinner) range.findViewById(R.id.spinnerIndex)).getAdapter().getItem(0));
		assertEquals(NO_SETTING, ShadowToast.getTextOfLatestToast());
		assertTrue(drawn(range, "mCircles").isEmpty());
		assertButtons(range, R.id.buttonEdit);
		assertEquals("Zone", rows(range).get(1).getTitle());

		// Replayed from the cache while the server is busy (it answers under its store's lock), the
		// fences come before the location: the map shows the time zone's position.
		int located = logCount("READ_TRACKER_LATEST_LOCATIONS");
		// While this lock is held the server cannot answer, so the tab can only use what is
		// cached.
		synchronized (field(server.service, "store")) {
			// start, not open, is used here, because open waits for a location read that cannot
			// finish while the lock is held.
			range = start(11);
			// The lambda needs an effectively final variable, and range is assigned again further
			// on.
			ActTabTrackerRange replayed = range;
			Host.waitFor(() -> replayed.findViewById(R.id.spinnerIndex).isEnabled());
			assertEquals(TOKYO, map(range).getCameraPosition().target);
		}
		// Once the location is in, editing starts at the tracker's last position.
		Host.waitFor(() -> logCount("READ_TRACKER_LATEST_LOCATIONS") > located);
		edit(range);
		assertEquals(LAST_11, this.<Circle>only(range, "mCircles").getCenter());
		assertEquals(LAST_11, map(range).getCameraPosition().target);
	}

	@Test
	public void slotsListAndSatelliteMode() {
		ActTabTrackerRange range = open(10);
		Spinner spinner = range.findViewById(R.id.spinnerIndex);
		// Slot 3 is empty, so choosing it clears the circle and shows the no-settings toast.
		spinner.setSelection(3);
		Host.waitFor(() -> drawn(range, "mCircles").isEmpty());
		assertEquals(NO_SETTING, ShadowToast.getTextOfLatestToast());
		assertButtons(range, R.id.buttonEdit);
		assertEquals("Zone", rows(range).get(1).getTitle());
		// Going back to slot 0 draws the saved circle again, and the test waits for it.
		spinner.setSelection(0);
		Host.waitFor(() -> drawn(range, "mCircles").size() == 1);
		assertEquals("Home", rows(range).get(1).getTitle());
		assertButtons(range, R.id.buttonEdit, R.id.imgBtnDelete, R.id.imageButtonOK);

		View list = range.findViewById(R.id.rangeBasicSetting);
		// The same button shows and hides the settings list.
		range.findViewById(R.id.BtnRangeBasicSetting).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		range.findViewById(R.id.BtnRangeBasicSetting).performClick();
		assertEquals(View.GONE, list.getVisibility());

		range.findViewById(R.id.SatelliteModBtn).performClick();
		// The map type is read through reflection, and each press switches between hybrid and
		// normal.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, (int) field(map(range), "mMapType"));
		range.findViewById(R.id.SatelliteModBtn).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, (int) field(map(range), "mMapType"));
	}

	@Test
	public void settingsAreEditedSavedAndReadBack() {
		ActTabTrackerRange range = open(10);
		ListView list = range.findViewById(R.id.rangeBasicSetting);
		range.findViewById(R.id.BtnRangeBasicSetting).performClick();
		// Row 1 is the fence name, which opens a text dialog.
		list.performItemClick(null, 1, 0);
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nameDialog.findViewById(R.id.editTextContent)).setText("Ga<rden>");
		nameDialog.findViewById(R.id.btnConfirm).performClick();
		// A name holding "<" or ">" is refused and the dialog stays open for the next text.
		assertEquals("Invalid format", ShadowToast.getTextOfLatestToast());
		assertTrue(nameDialog.isShowing());
		((EditText) nameDialog.findViewById(R.id.editTextContent)).setText("Garden");
		nameDialog.findViewById(R.id.btnConfirm).performClick();
		assertFalse(nameDialog.isShowing());
		// The on/off button of row 3 is only there once the list has laid out its children.
		Host.waitFor(() -> list.getChildCount() > 4);
		// Turning row 3 off makes it read "0" after the save, while row 4 keeps "2".
		list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.onOffBtn).performClick();
		list.performItemClick(null, 6, 0);
		// Choice 1 of row 6 is "Always off", and with it the period-start row 8 stays hidden.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Always off", rows(range).get(6).getTitle());
		// save clicks OK, waits for the next toast and expects "Update successful".
		save(range, R.id.imageButtonOK);

		range = reread(10);
		List<SettingItem> rows = rows(range);
		assertEquals("Garden", rows.get(1).getTitle());
		// The read-back values come from the server, since reread dropped the caches.
		assertEquals("0", rows.get(3).getContent());
		assertEquals("2", rows.get(4).getContent());
		assertEquals("Always off", rows.get(6).getTitle());
		assertTrue(rows.get(8).isHidden());

		ListView list2 = range.findViewById(R.id.rangeBasicSetting);
		// performItemClick does not depend on the list being shown, so this list is not opened
		// with BtnRangeBasicSetting first.
		list2.performItemClick(null, 6, 0);
		// Choice 2 of row 6 is "Time period", which makes rows 8 and 9 visible.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		list2.performItemClick(null, 8, 0);
		// The hour dialogs are indexed by hour, so choices 8 and 20 give "08:00" and "20:00".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
		list2.performItemClick(null, 9, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(20);
		save(range, R.id.imageButtonOK);

		rows = rows(reread(10));
		assertEquals("Time period", rows.get(6).getTitle());
		assertFalse(rows.get(8).isHidden());
		assertEquals("08:00", rows.get(8).getContent());
		assertEquals("20:00", rows.get(9).getContent());
	}

	/**
	 * Tracker 11 has no fence, so editing starts a new circle at its last position.
	 */
	@Test
	public void circleIsMovedResizedSavedOrCancelled() {
		ActTabTrackerRange range = open(11);
		edit(range);
		Circle circle = only(range, "mCircles");
		// A new circle starts at 400 m.
		assertEquals(400.0, (double) field(circle, "mRadius"), 0);
		LatLng moved = new LatLng(LAST_11.latitude + 0.005, LAST_11.longitude - 0.004);
		// The centre marker is moved by a long press and drag, and the circle follows it.
		drag(range, LAST_11, moved);
		assertEquals(moved.latitude, circle.getCenter().latitude, 1e-6);
		// Two zoom-in presses take 400 m to 500 m, so each press adds 50 m.
		range.findViewById(R.id.imageButtonZoomIn).performClick();
		range.findViewById(R.id.imageButtonZoomIn).performClick();
		save(range, R.id.imageButtonOK);
		// After the save the first slot is marked as filled.
		assertEquals("1*", ((Spinner) range.findViewById(R.id.spinnerIndex)).getAdapter().getItem(0));

		range = reread(11);
		circle = only(range, "mCircles");
		assertEquals(moved.latitude, circle.getCenter().latitude, 1e-6);
		assertEquals(moved.longitude, circle.getCenter().longitude, 1e-6);
		assertEquals(500.0, (double) field(circle, "mRadius"), 0);

		edit(range);
		// Cancelling here removes the drawn circle, and the idle lets the posted map update run
		// before the checks.
		range.findViewById(R.id.imageButtonCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NO_SETTING, ShadowToast.getTextOfLatestToast());
		assertTrue(drawn(range, "mCircles").isEmpty());
		assertButtons(range, R.id.buttonEdit);
	}

	@Test
	public void circleRadiusStaysBetween100And2000Metres() {
		ActTabTrackerRange range = open(11);
		edit(range);
		Circle circle = only(range, "mCircles");
		// Seven steps of 50 m down from 400 m would reach 50 m, so the radius stopping at 100 m
		// shows the lower bound, which the sixth step reaches exactly.
		for (int i = 0; i < 7; i++) {
			range.findViewById(R.id.imageButtonZoomOut).performClick();
		}
		assertEquals(100.0, (double) field(circle, "mRadius"), 0);
		// Forty steps of 50 m up from 100 m would reach 2100 m, so the radius stopping at 2000 m
		// shows the upper bound.
		for (int i = 0; i < 40; i++) {
			range.findViewById(R.id.imageButtonZoomIn).performClick();
		}
		assertEquals(2000.0, (double) field(circle, "mRadius"), 0);
	}

	@Test
	public void rectangleIsDraggedOrTurnedAndSaved() {
		ActTabTrackerRange range = open(11);
		edit(range);
		// One press of the shape button turns the new circle into a rectangle.
		nextShape(range);
		List<Marker> corners = new ArrayList<Marker>();
		// Only the two corner markers can be dragged, so the others are filtered out.
		for (Object marker : drawn(range, "mMarkers")) {
			if (((Marker) marker).isDraggable()) {
				corners.add((Marker) marker);
			}
		}
		assertEquals(2, corners.size());
		// The first corner is the last position, and the opposite corner starts 0.012 degrees
		// north and 0.006 degrees east of it.
		assertEquals(LAST_11, corners.get(0).getPosition());
		LatLng rightUp = new LatLng(LAST_11.latitude + 0.012, LAST_11.longitude + 0.006);
		// This corner is compared with a tolerance, since the offset is added to the position in
		// floating point.
		assertEquals(rightUp.latitude, corners.get(1).getPosition().latitude, 1e-9);
		LatLng dropped = new LatLng(LAST_11.latitude + 0.015, LAST_11.longitude + 0.01);
		drag(range, rightUp, dropped);
		save(range, R.id.imageButtonOK);

		range = reread(11);
		// Stored as two corners and drawn from them: right-down, left-down, left-up, right-up.
		List<LatLng> ring = this.<Polygon>only(range, "mPolygons").getPoints();
		// In that order, index 1 is the left-down corner at the last position and index 3 is the
		// dragged right-up corner.
		assertEquals(LAST_11, ring.get(1));
		assertEquals(dropped.latitude, ring.get(3).latitude, 1e-6);
		assertEquals(dropped.longitude, ring.get(3).longitude, 1e-6);

		edit(range);
		nextShape(range);
		// One clockwise press turns the new rectangle by 15 degrees, as the bearing check below
		// shows.
		range.findViewById(R.id.clockWiseBtn).performClick();
		save(range, R.id.imageButtonOK);
		ring = this.<Polygon>only(reread(11), "mPolygons").getPoints();
		// Sent as a polygon: the turned ring, closed, whose first side now points 15 degrees east of north.
		assertEquals(5, ring.size());
		assertEquals(ring.get(0), ring.get(4));
		double north = ring.get(1).latitude - ring.get(0).latitude;
		double east = ring.get(1).longitude - ring.get(0).longitude;
		// atan2(east, north) gives the bearing from north, which is 15 degrees after one turn.
		assertEquals(15, Math.toDegrees(Math.atan2(east, north)), 0.05);
		// The first side keeps the 0.012-degree height of the new rectangle, so the turn does not
		// change its length.
		assertEquals(0.012, Math.hypot(north, east), 1e-5);
	}

	@Test
	public void polygonIsTappedAndSaved() {
		ActTabTrackerRange range = open(11);
		edit(range);
		nextShape(range);
		nextShape(range);
		// Taps are given as offsets from tracker 11's last position, which is where the polygon's
		// drawing starts.
		LatLng[] taps = { at(-0.01, -0.01), at(-0.01, 0.01), at(0.01, 0.012), at(0.012, -0.008) };
		for (LatLng tap : taps) {
			tap(range, tap);
		}
		save(range, R.id.imageButtonOK);

		List<LatLng> ring = this.<Polygon>only(reread(11), "mPolygons").getPoints();
		// Four taps give five points, because the ring closes by repeating its first point.
		assertEquals(5, ring.size());
		for (int i = 0; i < taps.length; i++) {
			assertEquals(taps[i].latitude, ring.get(i).latitude, 1e-6);
			assertEquals(taps[i].longitude, ring.get(i).longitude, 1e-6);
		}
	}

	@Test
	public void polygonIsRefusedWhenCrossingTooSmallOrOver15Points() {
		ActTabTrackerRange range = open(11);
		edit(range);
		nextShape(range);
		nextShape(range);
		// Nothing tapped yet: the rectangle just left is not sent as the polygon.
		assertToast(range, R.id.imageButtonOK, SHAPE_ERROR);
		// These four points join into a bow tie, so two of its sides cross and the shape is
		// refused.
		for (LatLng tap : new LatLng[] { at(-0.01, -0.01), at(0.01, 0.01), at(0.01, -0.01), at(-0.01, 0.01) }) {
			tap(range, tap);
		}
		assertToast(range, R.id.imageButtonOK, SHAPE_ERROR);

		// Three presses go round polygon, circle, rectangle and back to polygon, which starts the
		// drawing again.
		threeShapesOn(range);
		tap(range, at(-0.01, -0.01));
		tap(range, at(0.01, 0.01));
		assertToast(range, R.id.imageButtonOK, SHAPE_ERROR);

		threeShapesOn(range);
		int toasts = ShadowToast.shownToastCount();
		// Fifteen points on an ellipse 0.014 degrees north and south and 0.022 degrees east and
		// west give a convex ring that crosses nowhere.
		for (int i = 0; i < 15; i++) {
			double angle = 2 * Math.PI * i / 15;
			tap(range, at(0.014 * Math.sin(angle), 0.022 * Math.cos(angle)));
		}
		assertEquals(toasts, ShadowToast.shownToastCount());
		// Fifteen points and the closing one make 16, and no toast was shown while they were
		// added.
		assertEquals(16, this.<Polygon>only(range, "mPolygons").getPoints().size());
		// The sixteenth tap goes over the limit, which brings the toast and clears the drawing.
		tap(range, at(0, 0.006));
		assertEquals("over the 15 Points limit", ShadowToast.getTextOfLatestToast());
		// The map is cleared by a posted update, so the looper is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawn(range, "mPolygons").isEmpty());
		// Drawing starts over; a triangle is enough.
		tap(range, at(-0.01, -0.01));
		tap(range, at(-0.01, 0.01));
		tap(range, at(0.01, 0.0));
		save(range, R.id.imageButtonOK);
		// Three taps and the closing point read back as four points.
		assertEquals(4, this.<Polygon>only(reread(11), "mPolygons").getPoints().size());
	}

	@Test
	public void deleteRemovesTheShownFence() {
		ActTabTrackerRange range = open(10);
		// Delete acts on the fence shown, which is the one in slot 0 of tracker 10.
		range.findViewById(R.id.imgBtnDelete).performClick();
		Host.waitFor(() -> NO_SETTING.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", ((Spinner) range.findViewById(R.id.spinnerIndex)).getAdapter().getItem(0));
		assertTrue(drawn(range, "mCircles").isEmpty());
		assertButtons(range, R.id.buttonEdit);
		// Neither the cached fences nor the next read from the server still hold it.
		assertTrue(drawn(open(10), "mCircles").isEmpty());
		// Dropping the caches makes this open read from the server, which must have removed the
		// fence too.
		range = reread(10);
		assertEquals("1", ((Spinner) range.findViewById(R.id.spinnerIndex)).getAdapter().getItem(0));
		assertTrue(drawn(range, "mCircles").isEmpty());
	}

	@Test
	public void decodeReadsEachRow() {
		// The fence is built with alert type 3 and an enabled 8-20 period.
		NewGeoFenceRange fence = new NewGeoFenceRange(2, 3, "Park", 1, 300, new ArrayList<CGeoPoint>(),
				new ActivePeriod(true, 8, 20));
		ArrayList<SettingItem> rows = GeoFenceSettingItemsFactory.getSettingItemList(fence);
		// The target fence starts with alert type 0 and a default period, so each value checked
		// must come from the rows.
		NewGeoFenceRange decoded = DecodeFenceSettingFactory.DecodeFenceSetting(rows,
				new NewGeoFenceRange(2, 0, "", 1, 300, new ArrayList<CGeoPoint>(), new ActivePeriod()));
		assertEquals("Park", decoded.name);
		assertEquals(3, decoded.alertType);
		assertTrue(decoded.activePeriod.isEnabled);
		assertEquals(8, decoded.activePeriod.on);
		assertEquals(20, decoded.activePeriod.off);

		rows.get(1).setTitle("Lake");
		// Row 3 going from "1" to "0" takes the alert type from 3 to 2, since rows 3 and 4 each
		// add their content.
		rows.get(3).setContent("0");
		rows.get(6).setContent("false");
		rows.get(9).setContent("23:00");
		// The return value is ignored here, so the asserts below rely on the decoder writing into
		// the fence it is given.
		DecodeFenceSettingFactory.DecodeFenceSetting(rows, decoded);
		assertEquals("Lake", decoded.name);
		// Row 6 "false" turns the period off, and the end hour is still read from row 9.
		assertEquals(2, decoded.alertType);
		assertFalse(decoded.activePeriod.isEnabled);
		assertEquals(23, decoded.activePeriod.off);
	}

	// --- helpers ---

	/** Opens the tracker's tab host as the tracker list does and shows its range tab. */
	private ActTabTrackerRange open(int tid) {
		// The count is taken before the start, so only a location read logged by this open counts.
		int located = logCount("READ_TRACKER_LATEST_LOCATIONS");
		ActTabTrackerRange range = start(tid);
		// Both conditions are needed: one shows the location read has run, the other that the
		// fences are in and the spinner is enabled.
		Host.waitFor(() -> logCount("READ_TRACKER_LATEST_LOCATIONS") > located
				&& range.findViewById(R.id.spinnerIndex).isEnabled());
		return range;
	}

	private static ActTabTrackerRange start(int tid) {
		Bundle extras = new Bundle();
		extras.putInt("TRACKER_ID", tid);
		// OWNED true gives the owner's tab, which is the one that has the edit buttons.
		extras.putBoolean("OWNED", true);
		extras.putString("TRACKER_NAME", tid == 10 ? "FamilyCar" : "Grandpa");
		extras.putString("TIMEZONE", tid == 10 ? "Asia/Taipei" : "Asia/Tokyo");
		ActTabController tabs = Host.start(ActTabController.class, new Intent().putExtras(extras));
		// "maintab3" is the range tab of the controller.
		tabs.getTabHost().setCurrentTabByTag("maintab3");
		return (ActTabTrackerRange) Host.currentTab(tabs);
	}

	/** Opens the tab again with the caches dropped, so the fences come from the server. */
	private ActTabTrackerRange reread(int tid) {
		// Both the fence and location caches go, so open must read from the server.
		DataCacheFactory.dropAllCacache();
		return open(tid);
	}

	private static int logCount(String message) {
		int count = 0;
		// Only messages logged under the tab's own tag are counted, so other classes' logs don't
		// change the count.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ActTabTrackerRange")) {
			if (message.equals(item.msg)) {
				count++;
			}
		}
		return count;
	}

	private static void edit(ActTabTrackerRange range) {
		range.findViewById(R.id.buttonEdit).performClick();
		// Edit posts its map drawing, so the main looper is idled before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Circle, then rectangle, then polygon. */
	private static void nextShape(ActTabTrackerRange range) {
		range.findViewById(R.id.btnRangeType).performClick();
		// Each press moves on to the next shape in that order and wraps round after the polygon.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void threeShapesOn(ActTabTrackerRange range) {
		nextShape(range);
		nextShape(range);
		nextShape(range);
	}

	private static void save(ActTabTrackerRange range, int button) {
		assertToast(range, button, SAVED);
	}

	private static void assertToast(ActTabTrackerRange range, int button, String text) {
		// Counting the toasts shown, rather than reading the latest text, still tells a new toast
		// apart when it has the same text as the one before.
		int shown = ShadowToast.shownToastCount();
		range.findViewById(button).performClick();
		// The answer comes back after the click returns, so the test waits for the count to rise.
		Host.waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		// Idling lets the redraw that follows the answer run before the caller checks the map.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertButtons(ActTabTrackerRange range, int... visible) {
		int[] all = { R.id.buttonEdit, R.id.imgBtnDelete, R.id.imageButtonOK, R.id.imageButtonCancel };
		for (int id : all) {
			boolean shown = false;
			for (int v : visible) {
				// A button counts as shown only if its id is in the varargs; with none given, all
				// four must be hidden.
				shown |= v == id;
			}
			// The entry name of the id is the assertion message, so a failure names the button.
			assertEquals(range.getResources().getResourceEntryName(id), shown,
					range.findViewById(id).getVisibility() == View.VISIBLE);
		}
	}

	private static List<SettingItem> rows(ActTabTrackerRange range) {
		// The rows come from the adapter of the settings list, whatever that list's visibility.
		return ((GeoFenceSettingAdapter) ((ListView) range.findViewById(R.id.rangeBasicSetting)).getAdapter())
				.getItems();
	}

	private static SupportMapFragment fragment(ActTabTrackerRange range) {
		return (SupportMapFragment) range.getSupportFragmentManager().findFragmentById(R.id.map);
	}

	private static GoogleMap map(ActTabTrackerRange range) {
		return fragment(range).getMap();
	}

	/** What the stand-in map holds: "mMarkers", "mCircles" or "mPolygons". */
	private static List<?> drawn(ActTabTrackerRange range, String kind) {
		// The map's private list of that name is read as it is; it is not copied.
		return (List<?>) field(map(range), kind);
	}

	@SuppressWarnings("unchecked")
	private <T> T only(ActTabTrackerRange range, String kind) {
		// The assertion message is the list name, so a failure says which kind did not hold
		// exactly one.
		assertEquals(kind, 1, drawn(range, kind).size());
		return (T) drawn(range, kind).get(0);
	}

	private static Object field(Object object, String name) {
		try {
			// getDeclaredField only looks at the object's own class, so each name must be declared
			// by the map or shape class itself.
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			// Reflection errors become assertion failures, so a renamed field fails the test
			// instead of needing a throws clause.
			throw new AssertionError(e);
		}
	}

	/** A point north and east of tracker 11's last position, which polygon drawing is centred on. */
	private static LatLng at(double north, double east) {
		return new LatLng(LAST_11.latitude + north, LAST_11.longitude + east);
	}

	private static void touch(ActTabTrackerRange range, int action, long down, long time, LatLng point) {
		View view = fragment(range).getView();
		CameraPosition camera = map(range).getCameraPosition();
		// The world is 256 × density × 2^zoom pixels across 360 degrees; at zoom 13 and density 1
		// that is 2,097,152 pixels, about 0.000172 degrees per pixel.
		double degreesPerPixel = 360.0
				/ (256.0 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom));
		float x = (float) (view.getWidth() / 2.0 + (point.longitude - camera.target.longitude) / degreesPerPixel);
		// Screen y grows downward, so a point north of the target is given a smaller y; 0.01
		// degrees north is about 58 pixels above the centre at zoom 13.
		float y = (float) (view.getHeight() / 2.0 - (point.latitude - camera.target.latitude) / degreesPerPixel);
		// Each event is dispatched to the map fragment's view and then recycled.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void tap(ActTabTrackerRange range, LatLng point) {
		long down = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same point make a tap, not a long press.
		touch(range, MotionEvent.ACTION_DOWN, down, down, point);
		touch(range, MotionEvent.ACTION_UP, down, down + 50, point);
	}

	/** Long press on a marker, then move it and let go. */
	private static void drag(ActTabTrackerRange range, LatLng from, LatLng to) {
		long down = SystemClock.uptimeMillis();
		// Holding past the long-press timeout with an extra 50 ms makes the press a long press,
		// which starts a marker drag.
		long held = down + ViewConfiguration.getLongPressTimeout() + 50;
		touch(range, MotionEvent.ACTION_DOWN, down, down, from);
		// The first move stays on the marker at the later time, so the long press is seen before
		// the marker moves to its new point.
		touch(range, MotionEvent.ACTION_MOVE, down, held, from);
		touch(range, MotionEvent.ACTION_MOVE, down, held + 50, to);
		touch(range, MotionEvent.ACTION_UP, down, held + 100, to);
	}
}
