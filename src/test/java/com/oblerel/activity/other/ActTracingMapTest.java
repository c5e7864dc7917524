package com.oblerel.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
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

@RunWith(RobolectricTestRunner.class)
public class ActTracingMapTest {

	@Rule
	public final StandIn server = new StandIn();

	@Before
	public void setUp() throws Exception {
		Host.logIn("demo01", "pass01");
	}

	@Test
	public void fromAnAlertRowShowsTheLatestPendingAlertAndClearsIt() {
		ActTracingMap map = openAlert(10);
		assertTrue(((TextView) map.findViewById(R.id.txtSnippet)).getText().toString().contains("2026-12-01 18:00:00"));
		LatLng target = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
				.getCameraPosition().target;
		assertEquals(25.052, target.latitude, 1e-9);
		assertEquals(121.52, target.longitude, 1e-9);

		// That alert is cleared, so the next opening shows the one before it.
		ActTracingMap next = openAlert(10);
		assertTrue(((TextView) next.findViewById(R.id.txtSnippet)).getText().toString().contains("2026-11-20 09:00:00"));

		// With both cleared, none is left to show.
		int toasts = ShadowToast.shownToastCount();
		Host.start(ActTracingMap.class, new Intent(next, ActTracingMap.class).putExtra("TRACKER_ID", 10));
		Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(next.getString(R.string.str_norecord), ShadowToast.getTextOfLatestToast());
	}

	/** The map as a notification's alert row opens it, once the alert it shows is drawn and cleared. */
	private static ActTracingMap openAlert(int tid) {
		int toasts = ShadowToast.shownToastCount();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActTracingMap.class).putExtra("TRACKER_ID", tid);
		ActTracingMap map = Host.start(ActTracingMap.class, intent);
		// The marker is drawn once its address is looked up, off the UI thread.
		Host.waitFor(() -> ShadowToast.shownToastCount() > toasts && map.findViewById(R.id.txtSnippet) != null);
		assertEquals(map.getString(R.string.str_alert_has_read), ShadowToast.getTextOfLatestToast());
		return map;
	}
}
