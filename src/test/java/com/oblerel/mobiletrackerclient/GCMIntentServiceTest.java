/*
 * Feeds pushes to GCMIntentService as GCM would and checks what comes out. The outputs are the
 * notification posted under id 1, the new-message preference, the data caches, and the broadcasts
 * that a receiver registered in setUp collects. The push kind is chosen by the "type" extra, and
 * event kinds by the bits of "events". deliver holds the tests together: it clears notifications,
 * sends the push and then a marker alert push, and waits for the marker's broadcast, so the push
 * before it has been handled.
 */
package com.oblerel.mobiletrackerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.oblerel.activity.other.ActAppSetting;
import com.oblerel.host.Host;
import com.oblerel.utils.DataCacheFactory;
import com.oblerel.utils.PrefsUtil;
import com.oblerel.volley.utils.VolleyHttpRsp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Pushes delivered as GCM delivers them, to GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Every broadcast since setUp, in arrival order, including one for each marker push.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();
	/**
	 * Gives each marker push a distinct value, so a wait cannot be met by an earlier marker's
	 * broadcast.
	 */
	private int markers;

	@Before
	public void setUp() {
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter("com.oblerel.mobiletrackerclient.gcm"));
	}

	@Test
	public void alertPushBroadcastsAndNotifiesTheCountAndTheTapOpensActMain() throws Exception {
		Notification notification = deliver("type", "1", "noAlerts", "3", "tid", "10");
		// The text is the alert count, a space, and the alerts string.
		assertEquals("3 " + s(R.string.str_notify_alerts), text(notification));
		assertEquals(s(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("PREF_YES", PrefsUtil.readPrefs("PREF_IS_NOTIFY_NEW"));
		Intent broadcast = broadcasts.get(0);
		assertEquals(app.getPackageName(), broadcast.getPackage());
		assertEquals(2, broadcast.getIntExtra("GCM_DATA_FROM_WHERE", 0));
		// The broadcast carries the push's type as its content code and the push's tracker id.
		assertEquals(1, broadcast.getIntExtra("GCM_DATA_CONTENT", 0));
		assertEquals("10", broadcast.getStringExtra("tid"));
		// Sending the content intent records ActMain as started on the application.
		notification.contentIntent.send();
		assertEquals(ActMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// No new alerts: the broadcast still goes out, but nothing is notified or flagged.
		PrefsUtil.setPrefs("PREF_IS_NOTIFY_NEW", "PREF_NO");
		assertNull(deliver("type", "1", "noAlerts", "0", "tid", "10"));
		// Four broadcasts: two alert pushes and two marker pushes, so the push with zero alerts
		// still broadcasts.
		assertEquals(4, broadcasts.size());
		assertEquals("PREF_NO", PrefsUtil.readPrefs("PREF_IS_NOTIFY_NEW"));
	}

	@Test
	public void invitationPushesTellAcceptRejectInviteAndCancelAndDropTheirCaches() {
		fillCaches();
		PrefsUtil.setPrefs("PREF_IS_NOTIFY_NEW", "PREF_NO");
		assertEquals("Ann " + s(R.string.str_notify_accept) + " Car", text(deliver("type", "2", "isAccepted", "true",
				"inviteeNickname", "Ann", "trackerNickname", "Car")));
		assertEquals("PREF_YES", PrefsUtil.readPrefs("PREF_IS_NOTIFY_NEW"));
		// Accepting drops both invitee caches but keeps the brief cache.
		assertEquals(0, DataCacheFactory.getTrackerMemIviteeCache().size());
		assertEquals(0, DataCacheFactory.getTrackerSmsIviteeCache().size());
		assertEquals(1, DataCacheFactory.getTrackerBriefCache().size());
		assertEquals("Ann " + s(R.string.str_notify_reject) + " Car", text(deliver("type", "2", "isAccepted", "false",
				"inviteeNickname", "Ann", "trackerNickname", "Car")));

		fillCaches();
		PrefsUtil.setPrefs("PREF_IS_NOTIFY_NEW", "PREF_NO");
		assertEquals("Bob " + s(R.string.str_notify_invite) + " Car", text(deliver("type", "3", "isPending", "true",
				"inviterNickname", "Bob", "trackerNickname", "Car")));
		assertEquals("PREF_YES", PrefsUtil.readPrefs("PREF_IS_NOTIFY_NEW"));
		// An invitation drops the brief cache and keeps the member invitee cache, the reverse of
		// the accept case above.
		assertEquals(0, DataCacheFactory.getTrackerBriefCache().size());
		assertEquals(1, DataCacheFactory.getTrackerMemIviteeCache().size());
		assertEquals("Bob " + s(R.string.str_notify_invite_cancel) + " Car", text(deliver("type", "3",
				"isPending", "false", "inviterNickname", "Bob", "trackerNickname", "Car")));
		// Exactly the four marker broadcasts arrived, so none of the invitation pushes broadcasts
		// anything.
		assertEquals(4, broadcasts.size());
	}

	@Test
	public void trackerSyncPushNotifiesEachEventBitAndBroadcastsOnlyTheStatusChange() {
		String[] texts = { "Car " + s(R.string.str_sync), "Car " + s(R.string.str_state_be_chaged),
				"Car " + s(R.string.str_geofence) + " " + s(R.string.str_state_be_chaged),
				"Car " + s(R.string.str_beacon) + " " + s(R.string.str_sync), s(R.string.PUSH_DATA_TRACKER_NOT_WORKING),
				"Car" + s(R.string.PUSH_DATA_BEACON_REF_IS_DELETE) };
		PrefsUtil.setPrefs("PREF_IS_NOTIFY_NEW", "PREF_NO");
		for (int bit = 0; bit < texts.length; bit++) {
			// Each push sets one bit, 1 << bit for bit 0 to 5, and must post the text for that
			// bit.
			assertEquals(texts[bit], text(deliver("type", "5", "events", String.valueOf(1 << bit),
					"trackerNickname", "Car", "tid", "10", "state", "3")));
		}
		// Six markers and the status change, sent by the second push.
		assertEquals(7, broadcasts.size());
		// Index 1 is the status change: the first push yields only its marker at index 0, and the
		// second push broadcasts its status change before its own marker.
		Intent statusChange = broadcasts.get(1);
		assertEquals(5, statusChange.getIntExtra("GCM_DATA_CONTENT", 0));
		assertEquals("10", statusChange.getStringExtra("tid"));
		assertEquals("3", statusChange.getStringExtra("state"));
		// None of the sync pushes sets the new-message flag.
		assertEquals("PREF_NO", PrefsUtil.readPrefs("PREF_IS_NOTIFY_NEW"));
		// All share one notification id: of bits 2 and 4 the later one's text stays.
		assertEquals(texts[2], text(deliver("type", "5", "events", "6", "trackerNickname", "Car", "tid", "10", "state", "3")));
	}

	@Test
	public void servicePushTellsExpiryOrRenewal() {
		assertEquals(s(R.string.str_tracker_expiretime) + "2025-01-31", text(deliver("type", "6", "status", "1",
				"expireTime", "2025-01-31")));
		assertEquals(s(R.string.str_tracker_value_OK) + "2026-01-31", text(deliver("type", "6", "status", "2",
				"expireTime", "2026-01-31")));
		// A status other than "1" or "2" posts nothing, so deliver returns null.
		assertNull(deliver("type", "6", "status", "3", "expireTime", "2026-01-31"));
	}

	@Test
	public void administrationPushNotifiesEachEventBitAndDropsTheBriefCacheForADeletedTracker() {
		String[] texts = { "Car" + s(R.string.PUSH_TRACKER_IS_SUSPEND), "Car" + s(R.string.PUSH_TRACKER_IS_START),
				"Ann" + s(R.string.PUSH_ACCOUNT_IS_MODIFIED), "Car" + s(R.string.PUSH_TRACKER_IS_MODIFIED),
				"Tag" + s(R.string.PUSH_DATA_IS_MODIFIED), "Car" + s(R.string.PUSH_DATA_IS_DELETE),
				"Tag" + s(R.string.PUSH_DATA_IS_DELETE) };
		for (int bit = 0; bit < texts.length; bit++) {
			fillCaches();
			assertEquals(texts[bit], text(deliver("type", "7", "events", String.valueOf(1 << bit), "trackerName", "Car",
					"ownerNickname", "Ann", "beaconName", "Tag")));
			// Only bit 5, whose text is the tracker name with the delete string, empties the brief
			// cache; fillCaches refills it before each push.
			assertEquals(bit == 5 ? 0 : 1, DataCacheFactory.getTrackerBriefCache().size());
		}
	}

	@Test
	public void soundAndVibrationAreOnUntilSwitchedOffInAppSetting() {
		Notification notification = deliver("type", "6", "status", "1", "expireTime", "2025-01-31");
		// By default both sound and vibration are on, and the notification is cancelled when
		// tapped.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		ActAppSetting setting = Host.start(ActAppSetting.class, new Intent());
		ListView rows = setting.findViewById(R.id.MainsettingLV);
		// As the defaults after each click show, row 0's button turns sound off and row 1's turns
		// vibration off, and each takes effect for the next push.
		rows.getChildAt(0).findViewById(R.id.imageButton1).performClick();
		assertEquals(Notification.DEFAULT_VIBRATE, deliver("type", "6", "status", "1", "expireTime", "2025-01-31").defaults);
		rows.getChildAt(1).findViewById(R.id.imageButton1).performClick();
		assertEquals(0, deliver("type", "6", "status", "1", "expireTime", "2025-01-31").defaults);
	}

	/**
	 * Delivers the push and after it an alert push without alerts (the service handles pushes one
	 * by one), waits for the latter's broadcast, and returns the notification shown, or null.
	 */
	private Notification deliver(String... fields) {
		// Cancelling first means getNotification(1) afterwards returns only what this push posted,
		// or null if it posted nothing.
		manager.cancelAll();
		push(fields);
		String marker = String.valueOf(++markers);
		// An alert push with zero alerts posts nothing, so the marker adds a broadcast without
		// touching the notification under test.
		push("type", "1", "noAlerts", "0", "marker", marker);
		Host.waitFor(() -> !broadcasts.isEmpty()
				&& marker.equals(broadcasts.get(broadcasts.size() - 1).getStringExtra("marker")));
		// Every push here posts under id 1, so this holds the latest text.
		return shadowOf(manager).getNotification(1);
	}

	private void push(String... fields) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setClassName(app, "com.oblerel.mobiletrackerclient.GCMIntentService");
		for (int i = 0; i < fields.length; i += 2) {
			intent.putExtra(fields[i], fields[i + 1]);
		}
		app.startService(intent);
	}

	private static void fillCaches() {
		// Puts one empty JSON reply in each of the three caches, so a test can see which caches a
		// push clears.
		VolleyHttpRsp reply = new VolleyHttpRsp("/read", "{}".getBytes(), "application/json");
		DataCacheFactory.getTrackerBriefCache().put("user", reply);
		DataCacheFactory.getTrackerMemIviteeCache().put("10", reply);
		DataCacheFactory.getTrackerSmsIviteeCache().put("10", reply);
	}

	private static String text(Notification notification) {
		// Reads the text the notification keeps in its extras.
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private String s(int id) {
		return app.getString(id);
	}
}
