/*
 * Drives the tracker beacon screen under Robolectric against the server rule, after a login in
 * setUp. The first test reaches the screen from an owned tracker's basic tab once its settings
 * have loaded. It checks the header, both rows' icons, a work-mode change and an unbind, then
 * rereads to confirm the server kept them. The other tests start the screen directly by tracker
 * id: one sends two actions before either reply, to show each reply lands on the beacon it was
 * chosen for, and one uses a tracker with no beacons.
 */
package com.oblerel.activity.beacon;

import static com.oblerel.activity.beacon.ActBeaconManagerTest.icon;
import static com.oblerel.activity.beacon.ActBeaconManagerTest.menuItem;
import static com.oblerel.activity.beacon.ActBeaconManagerTest.row;
import static com.oblerel.host.Host.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerel.activity.tab.basic.ActTabTrackerBasic;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.ErrorCodeHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A tracker's bound beacons, opened from the basic tab of an owned tracker. */
@RunWith(RobolectricTestRunner.class)
public class ActBeaconBindSettingTest {

	/**
	 * JUnit builds a new test instance per method, so each test gets a new rule object.
	 */
	@Rule
	public final StandIn server = new StandIn();

	@Before
	public void setUp() throws Exception {
		// Every test here runs as this user.
		Host.logIn("demo01", "pass01");
	}

	@Test
	public void showsTheTrackersBeaconsSetsAWorkModeAndUnbinds() {
		// Tracker 10, flagged as owned, with a name and a time zone.
		ActTabTrackerBasic basic = Host.start(ActTabTrackerBasic.class, new Intent().putExtra("TRACKER_ID", 10)
				.putExtra("OWNED", true).putExtra("TRACKER_NAME", "FamilyCar").putExtra("TIMEZONE", "Asia/Taipei"));
		ListView settings = basic.findViewById(R.id.listViewBasicSetting);
		// The basic tab sets its adapter only in the read reply, which also fills the tracker
		// info, so the beacon intent then carries the nickname, serial number and expiry checked
		// below.
		Host.waitFor(() -> settings.getAdapter() != null);
		basic.findViewById(R.id.btnBeaconBind).performClick();
		ActBeaconBindSetting screen = (ActBeaconBindSetting) Host.next(basic);
		// The header shows the values the basic tab put into the intent.
		assertEquals("FamilyCar", ((TextView) screen.findViewById(R.id.TVnickName)).getText().toString());
		assertEquals("SN10010", ((TextView) screen.findViewById(R.id.TVserialNum)).getText().toString());
		assertEquals("2027-01-05 10:00:00", ((TextView) screen.findViewById(R.id.TVexpireTime)).getText().toString());

		ListView list = shown(screen);
		// Row 0 is the own beacon with the save_zone mode icon; row 1 is the referenced one with
		// the marker icon.
		assertEquals(2, list.getAdapter().getCount());
		assertRow(list, 0, "FrontDoor", R.drawable.beacon_small_owner_icon, R.drawable.save_zone);
		assertRow(list, 1, "Office", R.drawable.beacon_small_ref_icon, R.drawable.marker);

		// Menu item 0 on row 0 switches that beacon's mode off: its type icon hides and the row
		// turns light grey.
		screen.onContextItemSelected(menuItem(0, 0));
		Host.waitFor(() -> row(list, 0).findViewById(R.id.IVBeaconType).getVisibility() == View.INVISIBLE);
		assertEquals(Color.LTGRAY, ((ColorDrawable) row(list, 0).getBackground()).getColor());
		// The reply's toast is the success message for code 9.
		assertEquals(ErrorCodeHandler.getSuccessMessage(9), ShadowToast.getTextOfLatestToast());

		// Menu item 3 on row 1 removes Office from the list.
		screen.onContextItemSelected(menuItem(3, 1));
		Host.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("FrontDoor", text(row(list, 0), R.id.TVBeaconID));

		// The server keeps both changes.
		ListView reread = shown(Host.start(ActBeaconBindSetting.class, new Intent().putExtra("TRACKER_ID", 10)));
		// A fresh screen reads from the server, so one row and the hidden type icon show that both
		// changes were stored.
		assertEquals(1, reread.getAdapter().getCount());
		assertEquals(View.INVISIBLE, row(reread, 0).findViewById(R.id.IVBeaconType).getVisibility());
	}

	@Test
	public void eachReplyChangesTheRowItsActionWasChosenOn() {
		ActBeaconBindSetting screen = Host.start(ActBeaconBindSetting.class, new Intent().putExtra("TRACKER_ID", 10));
		ListView list = shown(screen);
		// The count is taken first, so the wait below counts only the toasts from these two
		// replies.
		int toasts = ShadowToast.shownToastCount();
		// A second action before the first reply.
		screen.onContextItemSelected(menuItem(3, 0));
		// Mode change on position 1, Office, sent while the removal of position 0 is still
		// pending.
		screen.onContextItemSelected(menuItem(0, 1));
		// Each reply shows a toast, so two new toasts mean both replies have arrived.
		Host.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		// FrontDoor is gone. Office has moved to position 0 and carries the mode change, so the
		// reply followed the beacon rather than the position.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Office", text(row(list, 0), R.id.TVBeaconID));
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.IVBeaconType).getVisibility());
	}

	@Test
	public void aTrackerWithoutBeaconsGivesANotice() {
		// Tracker 11 has no beacons.
		ListView list = shown(Host.start(ActBeaconBindSetting.class, new Intent().putExtra("TRACKER_ID", 11)));
		assertEquals(0, list.getAdapter().getCount());
		// An empty reply leaves an empty list and shows str_nosetting.
		assertEquals(list.getContext().getString(R.string.str_nosetting), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Waits until the reply has set the adapter, then returns the list.
	 */
	private static ListView shown(ActBeaconBindSetting screen) {
		ListView list = screen.findViewById(R.id.LVbeaconDetails);
		Host.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Checks a row's nickname, its own-or-reference icon and its mode icon.
	 */
	private static void assertRow(ListView list, int position, String nickname, int ownerIcon, int modeIcon) {
		assertEquals(nickname, text(row(list, position), R.id.TVBeaconID));
		assertEquals(ownerIcon, icon(row(list, position), R.id.IVBeaconState));
		assertEquals(modeIcon, icon(row(list, position), R.id.IVBeaconType));
	}
}
