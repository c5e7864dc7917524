/*
 * Collects, for report sources 0 to 9, MapLocationUtil's marker drawable and whether the route
 * line passes through, then compares each whole array so every mismatch shows at once.
 */
package com.oblerel.utils;

import static org.junit.Assert.assertArrayEquals;

import com.oblerel.mobiletrackerclient.R;

import org.junit.Test;

/** The map marker, and whether the route passes through it, for each source of a report. */
public class MapLocationUtilTest {

	@Test
	public void eachReportSourceHasItsMarkerAndLearnedOrMovedOnesStayOffTheRoute() {
		int[] markers = new int[10];
		boolean[] onRoute = new boolean[10];
		for (int source = 0; source < 10; source++) {
			markers[source] = MapLocationUtil.getMarkerType(source);
			onRoute[source] = MapLocationUtil.isDrawLine(source);
		}
		assertArrayEquals(new int[] { 0, R.drawable.marker_gps, R.drawable.marker_gps_drift, R.drawable.marker_lbs,
				R.drawable.marker_lbs_learn, R.drawable.marker_beacon_safe, R.drawable.marker_beacon_position,
				R.drawable.marker_beacon_learn, R.drawable.marker_beacon_moved, 0 }, markers);
		// Only sources 4 and 8 stay off the line; 0 and 9 get no marker yet stay on it.
		assertArrayEquals(new boolean[] { true, true, true, true, false, true, true, true, false, true }, onRoute);
	}
}
