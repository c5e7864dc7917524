package com.oblerel.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.oblerel.activity.other.ActLogin;
import com.oblerel.mobiletrackerclient.ActMain;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.trackerservice.TrackerService;
import com.oblerel.utils.BitMapCache;
import com.oblerel.utils.DataCacheFactory;
import com.oblerel.volley.utils.VolleyQueueFactory;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * The host's part for tests: the tracker-service stand-in in this process, a wait that runs the
 * main looper until the screen has had its reply, and starting the activities an activity asks for.
 */
public class Host {

	private static final long TIME_LIMIT_MS = 15000;

	/** A fresh stand-in from stubs/seed.json on a free port, with the app pointed at it. */
	public static TrackerService startServer() throws Exception {
		TrackerService server = TrackerService.fromFile("stubs/seed.json");
		System.setProperty("tracker.server", "http://127.0.0.1:" + server.start(0));
		if (Boolean.getBoolean("host.log")) {
			ShadowLog.stream = System.out;
		}
		// The app keeps its caches and its request queue in static fields, which outlive one test;
		// a reply whose delivery an ended test never ran would stay in flight in that queue.
		DataCacheFactory.dropAllCacache();
		RequestQueue queue = ReflectionHelpers.getStaticField(VolleyQueueFactory.class, "requestQueue");
		if (queue != null) {
			queue.stop();
			ReflectionHelpers.setStaticField(VolleyQueueFactory.class, "requestQueue", null);
		}
		BitMapCache.dropAll();
		return server;
	}

	/** The text of the TextView with this id in the view (a list row, a dialog, ...). */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id on the activity's screen. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, failing after the time limit. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIME_LIMIT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the screen");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Creates, starts and resumes an activity for the intent, as the system would. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the current tab's activity from its TabSpec, as the tab host would embed it. */
	public static Activity currentTab(TabActivity activity) {
		TabHost.TabSpec spec = shadowOf(activity.getTabHost()).getCurrentTabSpec();
		Intent intent = Shadow.<ShadowTabHost.ShadowTabSpec>extract(spec).getContentAsIntent();
		return start(activityClass(intent), intent);
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	public static ActMain logIn(String userName, String password) {
		ActLogin login = start(ActLogin.class, new Intent());
		// Robolectric keeps one list of started activities for the whole application.
		while (shadowOf(login).getNextStartedActivity() != null) {
		}
		((EditText) login.findViewById(R.id.editTextID)).setText(userName);
		((EditText) login.findViewById(R.id.editTextPwd)).setText(password);
		login.findViewById(R.id.buttonLogin).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return (ActMain) next(login);
	}

	/** Starts the activity that the given one asked for last, and returns it. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail("no activity was started by " + from.getClass().getSimpleName());
		}
		return start(activityClass(intent), intent);
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
