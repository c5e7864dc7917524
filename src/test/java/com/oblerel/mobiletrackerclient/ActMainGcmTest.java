/*
 * Checks ActMain's GCM handling against a fresh StandIn server. After login, the registration id
 * kept in GCM's own preferences is bound to the member on the server, and logout removes it.
 * Pushes sent to GCMIntentService switch the notification button's icon. Pushes are delivered by
 * starting the service with a receive intent, as GCM would. The server's side is read straight
 * from the server object's private store by reflection in tokens.
 */
package com.oblerel.mobiletrackerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oblerel.activity.other.ActLogin;
import com.oblerel.activity.other.ActNotification;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.trackerservice.TrackerService;
import com.oblerel.utils.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** ActMain's part in GCM: binding the registration id, unbinding it at logout, the notification icon. */
@RunWith(RobolectricTestRunner.class)
public class ActMainGcmTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * These are the preferences file and "regId" key under which the GCM library keeps the
	 * registration id. Writing the key beforehand makes the app find an id already there.
	 */
	private final SharedPreferences gcm = app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	@Rule
	public final StandIn server = new StandIn();

	@Test
	public void aNewRegistrationIdIsBoundToTheMember() throws Exception {
		Host.logIn("demo01", "pass01");
		String id = gcm.getString("regId", "");
		assertFalse(id.isEmpty());
		// The member's token list must hold exactly this one id, compared as its JSON text.
		Host.waitFor(() -> tokens("demo01").toString().equals("[\"" + id + "\"]"));
	}

	@Test
	public void aStoredIdIsBoundWithoutRegisteringAndLogoutUnbindsIt() throws Exception {
		gcm.edit().putString("regId", "stored-id").commit();
		ActMain main = Host.logIn("demo01", "pass01");
		// Waits until the server holds one id and the app has recorded the bind as done.
		Host.waitFor(() -> tokens("demo01").size() == 1 && PrefsUtil.readPrefs("PREF_IS_TOKEN_BIND").equals("PREF_YES"));
		assertEquals("stored-id", tokens("demo01").get(0).getAsString());
		// The stored id is unchanged, showing no new registration replaced it.
		assertEquals("stored-id", gcm.getString("regId", ""));

		main.findViewById(R.id.imgBtnLogout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> main.isFinishing());
		assertEquals(ActLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, tokens("demo01").size());
	}

	@Test
	public void theNotificationIconShowsNewMessagesUntilNotificationsAreOpened() throws Exception {
		ActMain main = Host.logIn("demo01", "pass01");
		assertEquals(R.drawable.message, iconOf(main));

		// An invitation sets the flag without a broadcast; the status change after it makes the icon refresh.
		push("type", "3", "isPending", "true", "inviterNickname", "Bob", "trackerNickname", "Car");
		// An events value of 2 with a state gives the state-changed notification, as
		// GCMIntentServiceTest shows for bit 1.
		push("type", "5", "events", "2", "trackerNickname", "Car", "tid", "10", "state", "3");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is the one the service posts under; its text begins with the tracker
		// nickname and the state-changed string.
		Host.waitFor(() -> iconOf(main) == R.drawable.message_new && shadowOf(manager).size() == 1
				&& shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
						.startsWith("Car " + app.getString(R.string.str_state_be_chaged)));

		// Tapping the notification opens another ActMain, which shows the flag as it resumes.
		shadowOf(manager).getNotification(1).contentIntent.send();
		// Sending the content intent only records a started ActMain on the application, so
		// building that intent into a new controller plays the part of the tap.
		ActivityController<ActMain> tapped = Robolectric.buildActivity(ActMain.class,
				shadowOf(app).getNextStartedActivity()).setup();
		assertEquals(R.drawable.message_new, iconOf(tapped.get()));

		tapped.get().findViewById(R.id.imgBtnNotify).performClick();
		// Tapping the notification button clears the new-message flag, cancels the shown
		// notifications and opens ActNotification.
		assertEquals("PREF_NO", PrefsUtil.readPrefs("PREF_IS_NOTIFY_NEW"));
		assertEquals(0, shadowOf(manager).size());
		assertEquals(ActNotification.class.getName(),
				shadowOf(tapped.get()).getNextStartedActivity().getComponent().getClassName());
		// The icon is refreshed on resume, so a pause and resume is needed before the plain icon
		// shows again.
		tapped.pause().resume();
		assertEquals(R.drawable.message, iconOf(tapped.get()));
	}

	private static int iconOf(ActMain main) {
		// Reads the drawable resource the button's image was created from, so icons can be
		// compared by resource id.
		return shadowOf(((ImageButton) main.findViewById(R.id.imgBtnNotify)).getDrawable()).getCreatedFromResId();
	}

	private void push(String... fields) {
		// The explicit class name sends the intent straight to GCMIntentService. Each pair of
		// arguments becomes one string extra, so an odd count would run past the end of the array.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setClassName(app, "com.oblerel.mobiletrackerclient.GCMIntentService");
		for (int i = 0; i < fields.length; i += 2) {
			intent.putExtra(fields[i], fields[i + 1]);
		}
		app.startService(intent);
	}

	/** The GCM registration ids the stand-in holds for the member (read from its store). */
	private JsonArray tokens(String userName) {
		try {
			Field field = TrackerService.class.getDeclaredField("store");
			field.setAccessible(true);
			// The store belongs to the server this test's rule started, so each test sees only its
			// own tokens.
			Object store = field.get(server.service);
			Method find = store.getClass().getDeclaredMethod("find", String.class, String.class, Object.class);
			find.setAccessible(true);
			JsonObject member = (JsonObject) find.invoke(store, "members", "userName", userName);
			// A member without a "tokens" entry counts as having none.
			return member.has("tokens") ? member.getAsJsonArray("tokens") : new JsonArray();
		} catch (ReflectiveOperationException e) {
			// Turns a missing field or method into a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}
}
