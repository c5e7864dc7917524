/*
 * Drives the tracker list tabs of ActMain through Host, which logs in and opens activities, and
 * reads each list back as one flat string so the assertions compare a single line of text.
 * openList switches ActMain to a tab and waits for the list's adapter. rows, pushState and tabs
 * turn the list rows, broadcast pushes and the tabs of an ActTabController into strings that can
 * be checked. Every test holds the StandIn rule in a field. The refused-read test ends the session
 * over HTTP before the tab loads, so it cannot use openList, whose wait needs an adapter that is
 * never set.
 */
package com.oblerel.activity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.oblerel.activity.beacon.ActBeaconManager;
import com.oblerel.activity.other.ActAppSetting;
import com.oblerel.activity.other.ActHistoricalRecordsCal;
import com.oblerel.activity.tab.basic.ActTabTrackerBasic;
import com.oblerel.activity.tab.geofence.ActTabTrackerRange;
import com.oblerel.activity.tab.status.ActTabTrackerStatus;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.ActMain;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** The tracker lists of ActMain's two tabs, and ActTabController, which a tracker of the first opens. */
@RunWith(RobolectricTestRunner.class)
public class ActTrackerManageTest {

	@Rule
	public final StandIn server = new StandIn();

	/** The tracker list of one of ActMain's tabs, once the brief has arrived. */
	public static ActTrackerManage openList(ActMain main, String tab) {
		main.getTabHost().setCurrentTabByTag(tab);
		ActTrackerManage list = (ActTrackerManage) Host.currentTab(main);
		// Waits on the adapter rather than on the activity, because rows reads the adapter
		// directly and would hit a null one if called too early.
		Host.waitFor(() -> trackers(list).getAdapter() != null);
		return list;
	}

	private static ListView trackers(ActTrackerManage list) {
		return list.findViewById(R.id.listViewTrackers);
	}

	/** Each row: "[header]", or "nickname:icon" with the icon's drawable id, "gone" or "invisible". */
	private static String rows(ActTrackerManage list) {
		ListView listView = trackers(list);
		String rows = "";
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so the string
			// follows the adapter's current data, for example after pushes.
			View row = listView.getAdapter().getView(i, null, listView);
			ImageView icon = row.findViewById(R.id.imageView1);
			// A row without imageView1 is taken as a section header. In the seed data the
			// positions are 0 owned header, 1 FamilyCar, 2 Grandpa, 3 others header and 4 Rex, and
			// the item clicks in the other tests rely on these positions.
			rows += icon == null ? "[" + ((TextView) row.findViewById(R.id.list_header_title)).getText() + "] "
					: ((TextView) row.findViewById(R.id.text1)).getText() + ":"
							+ (icon.getVisibility() == View.GONE ? "gone" : icon.getVisibility() == View.INVISIBLE
									? "invisible" : shadowOf(icon.getDrawable()).getCreatedFromResId()) + " ";
		}
		// Swaps the localized header titles for fixed tokens, so the expected strings hold
		// whatever the resource text is.
		return rows.replace("[" + list.getString(R.string.str_owned) + "]", "[owned]")
				.replace("[" + list.getString(R.string.str_others) + "]", "[others]");
	}

	private static void pushState(int tid, String events, int state) {
		// Builds the broadcast the list reacts to: content 5 from source 2, carrying the tracker
		// id, its events and its state, with tid and state put as strings.
		Intent push = new Intent("com.oblerel.mobiletrackerclient.gcm").putExtra("GCM_DATA_FROM_WHERE", 2)
				.putExtra("GCM_DATA_CONTENT", 5).putExtra("events", events).putExtra("tid", String.valueOf(tid))
				.putExtra("state", String.valueOf(state));
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		// Uses an always-true condition, so the test goes on as soon as this call to Host.waitFor
		// returns, and the rows are read only after it.
		Host.waitFor(() -> true);
	}

	@Test
	public void managementListSplitsOwnedAndOthersAndPushesChangeTheStateIcon() {
		ActTrackerManage list = openList(Host.logIn("demo01", "pass01"), "maintab2");
		int green = R.drawable.led_circle_green, yellow = R.drawable.led_circle_yellow;
		// Seed states: FamilyCar 4, Grandpa 2, Rex 1 but suspended.
		assertEquals("[owned] FamilyCar:" + green + " Grandpa:" + R.drawable.led_circle_red + " [others] Rex:"
				+ R.drawable.tracker_suspend + " ", rows(list));
		// These three pushes touch all three trackers. FamilyCar with state 3 turns yellow,
		// Grandpa with state 0 loses its icon, and Rex keeps the suspended icon.
		pushState(10, "3", 3);
		pushState(11, "2", 0);
		pushState(12, "2", 2);
		assertEquals("[owned] FamilyCar:" + yellow + " Grandpa:gone [others] Rex:" + R.drawable.tracker_suspend + " ",
				rows(list));
		// A push with state 4 and events 1 leaves FamilyCar yellow, although state 4 showed green
		// in the seed, so the icon depends on more than the state alone.
		pushState(10, "1", 4);
		pushState(11, "2", 1);
		assertEquals("[owned] FamilyCar:" + yellow + " Grandpa:" + yellow + " [others] Rex:"
				+ R.drawable.tracker_suspend + " ", rows(list));
	}

	@Test
	public void historyListHidesStatesAndOpensTheCalendar() {
		ActTrackerManage list = openList(Host.logIn("demo01", "pass01"), "maintab4");
		// The history tab shows the same rows, but every icon is invisible rather than gone.
		assertEquals("[owned] FamilyCar:invisible Grandpa:invisible [others] Rex:invisible ", rows(list));
		// Position 0 is the owned header, so clicking it starts nothing; position 4 is Rex, a
		// tracker owned by others.
		shadowOf(trackers(list)).performItemClick(0);
		assertNull(shadowOf(list).getNextStartedActivity());
		shadowOf(trackers(list)).performItemClick(4);
		Intent calendar = shadowOf(list).getNextStartedActivity();
		assertEquals(ActHistoricalRecordsCal.class.getName(), calendar.getComponent().getClassName());
		assertEquals(12, calendar.getIntExtra("TRACKER_ID", 0));
		assertFalse(calendar.getBooleanExtra("OWNED", true));
		assertEquals("Rex", calendar.getStringExtra("TRACKER_NAME"));
	}

	@Test
	public void aRefusedListReadShowsTheErrorAndFreesTheScreen() throws Exception {
		ActMain main = Host.logIn("demo01", "pass01");
		// Waits for the user name to show, so that login has finished before the session is ended.
		Host.waitFor(() -> Host.text(main, R.id.textViewID1).equals("demo01"));
		// Another request ends the session on the server first.
		HttpURLConnection other = (HttpURLConnection) new URL(System.getProperty("tracker.server") + "/app/logout.do").openConnection();
		other.setRequestProperty("Cookie", PrefsUtil.readPrefs("PREF_SESSION_ID"));
		assertEquals(200, other.getResponseCode());
		// Switching tabs starts the list read; the test waits for the unauthorized toast and then
		// checks that the latest dialog is closed.
		main.getTabHost().setCurrentTabByTag("maintab2");
		ActTrackerManage list = (ActTrackerManage) Host.currentTab(main);
		Host.waitFor(() -> ShadowToast.showedToast(list.getString(R.string.ERROR_UNAUTHORIZED)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** "tag:class" of each tab, checking that each gets the tracker's extras. */
	private static String tabs(ActTabController controller, int tid, String timeZone) {
		String tabs = "";
		// A tag that the controller lacks has no spec and is skipped, so a tracker owned by others
		// yields no maintab3 entry.
		for (String tag : new String[] { "maintab1", "maintab3", "maintab4" }) {
			TabHost.TabSpec spec = shadowOf(controller.getTabHost()).getSpecByTag(tag);
			if (spec != null) {
				Intent intent = Shadow.<ShadowTabHost.ShadowTabSpec>extract(spec).getContentAsIntent();
				assertEquals(tid, intent.getIntExtra("TRACKER_ID", 0));
				assertEquals(timeZone, intent.getStringExtra("TIMEZONE"));
				tabs += tag + ":" + intent.getComponent().getClassName() + " ";
			}
		}
		return tabs;
	}

	@Test
	public void rowsOpenTheTrackerTabsWithStatusSelectedAndButtonsTheirScreens() {
		ActTrackerManage list = openList(Host.logIn("demo01", "pass01"), "maintab2");
		String basic = "maintab1:" + ActTabTrackerBasic.class.getName() + " ";
		String status = "maintab4:" + ActTabTrackerStatus.class.getName() + " ";
		// Position 1 is FamilyCar, which is owned, so its controller gets the basic, range and
		// status tabs, each with id 10 and its time zone.
		shadowOf(trackers(list)).performItemClick(1);
		ActTabController owned = (ActTabController) Host.next(list);
		assertTrue(owned.getIntent().getBooleanExtra("OWNED", false));
		assertEquals("FamilyCar", owned.getIntent().getStringExtra("TRACKER_NAME"));
		assertEquals(basic + "maintab3:" + ActTabTrackerRange.class.getName() + " " + status,
				tabs(owned, 10, "Asia/Taipei"));
		assertTrue(Host.currentTab(owned) instanceof ActTabTrackerStatus);

		// Position 4 is Rex, which is not owned, so it gets no range tab and its time-zone extra
		// is null.
		shadowOf(trackers(list)).performItemClick(4);
		ActTabController others = (ActTabController) Host.next(list);
		assertFalse(others.getIntent().getBooleanExtra("OWNED", true));
		assertEquals(basic + status, tabs(others, 12, null));
		assertEquals("maintab4", others.getTabHost().getCurrentTabTag());

		// The two header buttons start the beacon manager and the app settings straight from the
		// list.
		list.findViewById(R.id.ImgBtnBeacon).performClick();
		assertEquals(ActBeaconManager.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(R.id.imgBtnMainSetting).performClick();
		assertEquals(ActAppSetting.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
