package com.oblerel.activity.other;

import static com.oblerel.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.ActMain;
import com.oblerel.mobiletrackerclient.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The notification list opened from the main screen: pending alerts and invitations, each under its header. */
@RunWith(RobolectricTestRunner.class)
public class ActNotificationTest {

	@Rule
	public final StandIn server = new StandIn();

	@Test
	public void listsAlertsAndAnswersAndOpensTheTrackerOfAnAlert() {
		ActNotification notification = open("demo01", "pass01");
		// Rows come in the order the replies arrive: each reply's rows stay together.
		List<String> rows = rows(notification, 6);
		int alert = rows.indexOf("Tracker alerts");
		assertEquals("FamilyCar||2 new alerts", rows.get(alert + 1));
		assertEquals(sorted("Tracker alerts", "FamilyCar||2 new alerts", "Grandpa||3 new alerts", "Replies to my invitations",
				"FamilyCar|friendnick|Accepted", "Grandpa|friendnick|Declined"), sorted(rows.toArray(new String[0])));

		ListView list = notification.findViewById(R.id.listViewNotification);
		list.performItemClick(null, rows.indexOf("Grandpa|friendnick|Declined"), 0);
		list.performItemClick(null, alert, 0);
		assertNull(shadowOf(notification).getNextStartedActivity());
		list.performItemClick(null, alert + 1, 0);
		Intent map = shadowOf(notification).getNextStartedActivity();
		assertEquals(ActTracingMap.class.getName(), map.getComponent().getClassName());
		assertEquals(10, map.getIntExtra("TRACKER_ID", 0));
	}

	@Test
	public void labelsInvitationsToTheMemberPendingOrRemoved() {
		// third003 is invited to FamilyCar and was removed from Rex; he sees no tracker, so no alerts.
		assertEquals(sorted("Invitations to me", "FamilyCar|demonick|Pending", "Rex|friendnick|Declined"),
				sorted(rows(open("third003", "pass03"), 3).toArray(new String[0])));
	}

	/** Logs in and taps the main screen's notification button. */
	private static ActNotification open(String userName, String password) {
		ActMain main = Host.logIn(userName, password);
		main.findViewById(R.id.imgBtnNotify).performClick();
		return (ActNotification) Host.next(main);
	}

	/** The rows once there are that many: a header's title, else item|content|status. */
	private static List<String> rows(Activity notification, int count) {
		ListView list = notification.findViewById(R.id.listViewNotification);
		Host.waitFor(() -> list.getAdapter().getCount() >= count);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView header = row.findViewById(R.id.list_header_title);
			rows.add(header != null ? header.getText().toString() : text(row, R.id.TV_ITEM) + "|"
					+ text(row, R.id.TV_CONTENT) + "|" + text(row, R.id.TV_STATUS));
		}
		return rows;
	}

	private static List<String> sorted(String... rows) {
		List<String> list = new ArrayList<>(Arrays.asList(rows));
		Collections.sort(list);
		return list;
	}
}
