package com.oblerel.activity.tab.status;

import static com.oblerel.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.oblerel.activity.main.ActTabController;
import com.oblerel.activity.other.ActTracingMap;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActTabTrackerStatusTest {

	@Rule
	public final StandIn server = new StandIn();

	@Before
	public void setUp() throws Exception {
		Host.logIn("demo01", "pass01");
	}

	@Test
	public void showsTheLastReportOpensItsMapLocatesAndRefreshesOnPush() {
		ActTabTrackerStatus status = open(10, true, "FamilyCar");
		// The fields are filled from a reply, so the test waits for the report time before reading
		// the other fields, which depend on that same reply.
		Host.waitFor(() -> text(status, R.id.TVtimeContent).equals("2026-12-01 18:00:00"));
		assertEquals("FamilyCar", text(status, R.id.TVnickNameContent));
		assertEquals("70", text(status, R.id.TVbatteryContent));
		assertEquals("25.052,121.52", text(status, R.id.TVlocationContent));
		// The map camera is expected to be centred on the reported location at zoom 15.
		CameraPosition camera = ((SupportMapFragment) status.getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap().getCameraPosition();
		assertEquals(25.052, camera.target.latitude, 1e-9);
		assertEquals(121.52, camera.target.longitude, 1e-9);
		assertEquals(15f, camera.zoom, 0f);

		status.findViewById(R.id.imgMapZoom).performClick();
		ActTracingMap map = (ActTracingMap) Host.next(status);
		// The snippet view is waited for because it is not yet there when the map screen starts.
		Host.waitFor(() -> map.findViewById(R.id.txtSnippet) != null);
		assertEquals("FamilyCar", text(map, R.id.txtTitle));
		assertTrue(text(map, R.id.txtSnippet).contains("2026-12-01 18:00:00"));

		status.findViewById(R.id.imgbtnUpdate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> status.getString(R.string.str_done).equals(ShadowToast.getTextOfLatestToast()));

		// The tracker answered the command with a new report; its push refreshes the screen.
		status.sendBroadcast(new Intent("com.oblerel.mobiletrackerclient.gcm").putExtra("GCM_DATA_FROM_WHERE", 2)
				.putExtra("GCM_DATA_CONTENT", 1).putExtra("tid", "10"));
		// Only the time is checked for a change; the new report keeps the same location.
		Host.waitFor(() -> !text(status, R.id.TVtimeContent).equals("2026-12-01 18:00:00"));
		assertEquals("25.052,121.52", text(status, R.id.TVlocationContent));
	}

	@Test
	public void aSharedTrackerShowsItsReportWithoutLocateNow() {
		ActTabTrackerStatus status = open(12, false, "Rex");
		Host.waitFor(() -> text(status, R.id.TVtimeContent).equals("2026-12-02 07:15:00"));
		assertEquals("51.5072,-0.1276", text(status, R.id.TVlocationContent));
		// A tracker opened with OWNED false hides the locate-now button.
		assertEquals(View.GONE, status.findViewById(R.id.imgbtnUpdate).getVisibility());
	}

	/** The status tab, as the tracker list's management tab opens the tracker's tabs. */
	private static ActTabTrackerStatus open(int tid, boolean owned, String name) {
		Bundle extras = new Bundle();
		extras.putInt("TRACKER_ID", tid);
		extras.putBoolean("OWNED", owned);
		extras.putString("TRACKER_NAME", name);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActTabController.class).putExtras(extras);
		// Host.currentTab starts the controller's current tab from its TabSpec intent; for these
		// extras that tab is the status screen, so the cast holds.
		return (ActTabTrackerStatus) Host.currentTab(Host.start(ActTabController.class, intent));
	}
}
