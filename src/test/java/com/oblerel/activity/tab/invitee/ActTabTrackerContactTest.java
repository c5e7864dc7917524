package com.oblerel.activity.tab.invitee;

import static com.oblerel.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerel.activity.main.ActTabController;
import com.oblerel.activity.tab.basic.ActExtraEmail;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tracker's contacts (ActTabTrackerContact) and the invitee settings (ActInviteeSetting) it opens. */
@RunWith(RobolectricTestRunner.class)
public class ActTabTrackerContactTest {

	private static final String MEMBERS = "Members", SMS = "Emergency contacts";
	private static final String FRIEND = "friendnick|friend02|Accepted", THIRD = "thirdnick|third003|Invited",
			NEIGHBOUR = "Neighbour|+886933000001|";

	@Rule
	public final StandIn server = new StandIn();
	private ActivityController<ActTabTrackerContact> contacts;

	@Before
	public void setUp() throws Exception {
		Host.logIn("demo01", "pass01");
	}

	@Test
	public void addsAMemberWithTheOptionsPicked() {
		assertEquals(Arrays.asList(MEMBERS, "friendnick|friend02|Declined", SMS), open(11));

		Intent add = click(R.id.imgBtnAddGroup);
		ActInviteeSetting setting = Host.start(ActInviteeSetting.class, add);
		// A bracelet has no power-off alert but a light-sensor one.
		assertEquals(Arrays.asList("Permissions", "Location info", "Alert options", "SOS", "Low battery", "Geofence",
				"G-sensor", "Light sensor", "Alert method", "SMS", "E-mail"), options(setting, false));
		save(setting, R.id.editTextUserId, "third");
		assertEquals(" format is wrong", ShadowToast.getTextOfLatestToast());
		save(setting, R.id.editTextUserId, "nobody99");
		Host.waitFor(() -> "Invalid member ID".equals(ShadowToast.getTextOfLatestToast()));

		toggle(setting, "Location info", "SOS", "Light sensor", "E-mail");
		save(setting, R.id.editTextUserId, "third003");
		List<String> rows = back(setting, add);
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(MEMBERS, "friendnick|friend02|Declined", "thirdnick|third003|Invited", SMS), rows);

		// The edit screen marks what was stored: location, events 1 + 32, ways 4 (+1).
		list().performItemClick(null, 2, 0);
		assertEquals(Arrays.asList("Location info", "SOS", "Light sensor", "E-mail"),
				options(Host.next(contacts.get()), true));
	}

	@Test
	public void addsAnSmsContactOnceEachFieldIsRight() {
		open(11);
		Intent add = click(R.id.imgBtnEmerg);
		ActInviteeSetting setting = Host.start(ActInviteeSetting.class, add);
		assertEquals(Arrays.asList("Alert options", "SOS", "Low battery", "Geofence", "G-sensor", "Light sensor",
				"Alert method", "SMS", "E-mail"), options(setting, false));
		save(setting, R.id.editTextName, "Bob");
		assertEquals(" format is wrong", ShadowToast.getTextOfLatestToast());
		save(setting, R.id.editTextName, "Helper01");
		assertEquals("Invalid e-mail address", ShadowToast.getTextOfLatestToast());
		save(setting, R.id.editTextNonEmail, "helper@example.com");
		assertEquals("Phone number format is wrong", ShadowToast.getTextOfLatestToast());
		save(setting, R.id.editTextUserId, "0912000111");
		assertEquals("Country format is wrong", ShadowToast.getTextOfLatestToast());
		pickCountry(setting);

		toggle(setting, "Geofence", "SMS");
		save(setting, R.id.editTextUserId, "0912000111");
		// One leading 0 is dropped from the number.
		assertEquals(Arrays.asList(MEMBERS, "friendnick|friend02|Declined", SMS, "Helper01|+886912000111|"),
				back(setting, add));
		list().performItemClick(null, 3, 0);
		assertEquals(Arrays.asList("Geofence", "SMS"), options(Host.next(contacts.get()), true));
	}

	@Test
	public void editsAndDeletesKeepToTheRightInvitees() {
		assertEquals(Arrays.asList(MEMBERS, FRIEND, THIRD, SMS, NEIGHBOUR), open(10));
		list().performItemClick(null, 2, 0);
		Activity edit = Host.next(contacts.get());
		assertEquals(Arrays.asList("Permissions", "Location info", "Alert options", "SOS", "Power off", "Low battery",
				"Geofence", "G-sensor", "Alert method", "SMS", "E-mail"), options(edit, false));
		assertEquals(Arrays.asList(), options(edit, true));
		toggle(edit, "Location info", "Geofence", "E-mail");
		edit.findViewById(R.id.imgBtnInvite).performClick();
		Host.waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());

		delete(1);
		assertEquals(Arrays.asList(MEMBERS, THIRD, SMS, NEIGHBOUR), list(4));
		// The member that followed the deleted one is the one a tap opens now.
		list().performItemClick(null, 1, 0);
		assertTrue(shadowOf(contacts.get()).getNextStartedActivity().getStringExtra("GROUPINFO").contains("third003"));
		delete(3);
		assertEquals(Arrays.asList(MEMBERS, THIRD, SMS), list(3));
		contacts.pause();
		assertEquals(Arrays.asList(MEMBERS, THIRD, SMS), resume());

		// Logging in again empties the caches: the server's list, with the edit saved.
		Host.logIn("demo01", "pass01");
		assertEquals(Arrays.asList(MEMBERS, THIRD, SMS), open(10));
		list().performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("Location info", "Geofence", "E-mail"), options(Host.next(contacts.get()), true));
	}

	@Test
	public void showsTheChangesMadeFromTheExtraEmailScreen() {
		ActExtraEmail extra = Host.start(ActExtraEmail.class, new Intent(RuntimeEnvironment.getApplication(),
				ActExtraEmail.class).putExtra("TRACKER_ID", 10));
		ListView emails = extra.findViewById(R.id.LV_EXTRA_EMAIL);
		Host.waitFor(() -> emails.getAdapter().getCount() == 4);
		emails.performItemClick(null, 0, 0);
		Activity edit = fromExtraEmail(extra);
		assertEquals(Arrays.asList("SOS", "SMS"), options(edit, true));
		toggle(edit, "SOS", "Geofence");
		saved(extra, edit, R.id.editTextNonEmail, "neighbour@example.com");

		emails.performItemClick(null, 1, 0);
		Activity add = fromExtraEmail(extra);
		options(add, false);
		((EditText) add.findViewById(R.id.editTextNonEmail)).setText("spare@example.com");
		pickCountry(add);
		toggle(add, "Low battery");
		saved(extra, add, R.id.editTextUserId, "955000222");

		// The SMS list is replayed from the cache ActExtraEmail wrote, the members come from the server.
		List<String> rows = Arrays.asList(MEMBERS, FRIEND, THIRD, SMS, "|+886933000001|", "|+886955000222|");
		assertEquals(rows, open(10));
		// Saved while the tracker's details are still unread (the stand-in answers under its store's
		// lock), the contact keeps its stored options.
		list().performItemClick(null, 4, 0);
		Activity early;
		synchronized (ReflectionHelpers.getField(server.service, "store")) {
			early = Host.next(contacts.get());
			early.findViewById(R.id.imgBtnInvite).performClick();
		}
		Host.waitFor(early::isFinishing);
		Host.logIn("demo01", "pass01");
		assertEquals(rows, open(10));
		list().performItemClick(null, 4, 0);
		assertEquals(Arrays.asList("Geofence", "SMS"), options(Host.next(contacts.get()), true));
		list().performItemClick(null, 5, 0);
		assertEquals(Arrays.asList("Low battery"), options(Host.next(contacts.get()), true));
	}

	/** The invitee setting screen ActExtraEmail asked a result of. */
	private static Activity fromExtraEmail(ActExtraEmail extra) {
		return Host.start(ActInviteeSetting.class, shadowOf(extra).getNextStartedActivityForResult().intent);
	}

	/** Saves, and hands the result back to ActExtraEmail. */
	private static void saved(ActExtraEmail extra, Activity setting, int field, String text) {
		save(setting, field, text);
		Host.waitFor(setting::isFinishing);
		shadowOf(extra).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(),
				shadowOf(setting).getResultIntent());
	}

	/** Opens the contacts of an owned tracker from the basic tab of its tabs, and gives the list drawn. */
	private List<String> open(int tid) {
		Intent tabs = new Intent(RuntimeEnvironment.getApplication(), ActTabController.class)
				.putExtra("TRACKER_ID", tid).putExtra("OWNED", true).putExtra("TRACKER_NAME", "tracker");
		ActTabController controller = Host.start(ActTabController.class, tabs);
		controller.getTabHost().setCurrentTabByTag("maintab1");
		Activity basic = Host.currentTab(controller);
		basic.findViewById(R.id.btnTrackerContact).performClick();
		contacts = Robolectric.buildActivity(ActTabTrackerContact.class, shadowOf(basic).getNextStartedActivity())
				.setup();
		return redrawn(null);
	}

	private ListView list() {
		return contacts.get().findViewById(R.id.listViewConatcts);
	}

	/** Resumes the contacts and gives the list they draw anew. */
	private List<String> resume() {
		ListAdapter before = list().getAdapter();
		contacts.resume();
		return redrawn(before);
	}

	/** Waits for the list to be drawn anew and gives its rows: a header's title, else item|content|status. */
	private List<String> redrawn(ListAdapter before) {
		Host.waitFor(() -> list().getAdapter() != null && list().getAdapter() != before);
		return list(list().getAdapter().getCount());
	}

	/** The rows once there are that many. */
	private List<String> list(int count) {
		ListView list = list();
		Host.waitFor(() -> list.getAdapter().getCount() == count);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView header = row.findViewById(R.id.list_header_title);
			rows.add(header != null ? header.getText().toString() : text(row, R.id.TV_ITEM) + "|"
					+ text(row, R.id.TV_CONTENT) + "|" + text(row, R.id.TV_STATUS));
		}
		return rows;
	}

	/** Clicks an add button; the contacts pause while the screen it opens runs. */
	private Intent click(int button) {
		contacts.get().findViewById(button).performClick();
		Intent started = shadowOf(contacts.get()).getNextStartedActivityForResult().intent;
		contacts.pause();
		return started;
	}

	/** Once the setting screen finished, its result reaches the contacts, which then resume. */
	private List<String> back(Activity setting, Intent request) {
		Host.waitFor(setting::isFinishing);
		shadowOf(contacts.get()).receiveResult(request, shadowOf(setting).getResultCode(),
				shadowOf(setting).getResultIntent());
		return resume();
	}

	/** Long press, "delete", and the reply. */
	private void delete(int position) {
		contextDelete(contacts.get(), position, 1);
	}

	private static void contextDelete(Activity activity, int position, int itemId) {
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		activity.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	/** The option rows once the product is read: every title, or the selected ones only. */
	private static List<String> options(Activity setting, boolean selectedOnly) {
		ListView list = setting.findViewById(R.id.listViewSettingInfo);
		Host.waitFor(() -> list.getAdapter().getCount() > 0);
		List<String> titles = new ArrayList<>();
		for (InviteeSettingItem item : ((InviteeSettingAdpater) list.getAdapter()).items) {
			if (!selectedOnly || item.isSelect()) {
				titles.add(item.getTitle());
			}
		}
		return titles;
	}

	/** Taps the switch of each named option row. */
	private static void toggle(Activity setting, String... titles) {
		ListView list = setting.findViewById(R.id.listViewSettingInfo);
		InviteeSettingAdpater adapter = (InviteeSettingAdpater) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (Arrays.asList(titles).contains(adapter.items.get(i).getTitle())) {
				adapter.getView(i, null, list).findViewById(R.id.imageButton1).performClick();
			}
		}
	}

	/** Types into a field and taps the save button. */
	private static void save(Activity setting, int field, String text) {
		((EditText) setting.findViewById(field)).setText(text);
		setting.findViewById(R.id.imgBtnInvite).performClick();
	}

	/** Picks Taiwan (886) in the country-code search the country button opens. */
	private static void pickCountry(Activity setting) {
		setting.findViewById(R.id.imgBtnCountry).performClick();
		Intent search = shadowOf(setting).getNextStartedActivityForResult().intent;
		shadowOf(setting).receiveResult(search, Activity.RESULT_OK,
				new Intent().putExtra("COUNTRY_CODE", "886").putExtra("CITY_AND_COUNTRY_CODE", "Taiwan (+886)"));
	}
}
