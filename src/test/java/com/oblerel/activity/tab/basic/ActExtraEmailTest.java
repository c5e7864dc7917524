/*
 * Checks the list of a tracker's extra e-mail contacts, opened from FamilyCar's basic tab as the
 * app opens it. open taps the setting row whose tag matches and waits for the list's four slots.
 * rows flattens the slots into one string, showing empty ones as "+". edit taps a slot, runs
 * ActInviteeSetting from the captured intent and hands its result back. The test adds an entry,
 * edits it, deletes another through the context menu, then reopens the list, first from the cache
 * and then with caches dropped.
 */
package com.oblerel.activity.tab.basic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerel.activity.tab.basic.SettingItemsFactory.SettingItemTag;
import com.oblerel.activity.tab.invitee.ActInviteeSetting;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.ActMain;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.DataCacheFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActExtraEmailTest {

	@Rule
	public final StandIn server = new StandIn();

	/** Opens FamilyCar's extra e-mails from the row of its basic tab, as the app does. */
	private static ActExtraEmail open(ActMain main) {
		ActTabTrackerBasic basic = ActTabTrackerBasicTest.openBasic(main, 1);
		ListView settings = basic.findViewById(R.id.listViewBasicSetting);
		for (int i = 0; i < settings.getAdapter().getCount(); i++) {
			// Rows are matched by item tag rather than by position; Host.next then takes the
			// screen the tap started.
			if (((SettingItem) settings.getAdapter().getItem(i)).getItemTag()
					== SettingItemTag.TRACKER_EXTRA_EMAIL_SETTING.ordinal()) {
				shadowOf(settings).performItemClick(i);
			}
		}
		ActExtraEmail emails = (ActExtraEmail) Host.next(basic);
		// The list always shows four slots, filled or not.
		Host.waitFor(() -> list(emails).getAdapter().getCount() == 4);
		return emails;
	}

	private static ListView list(Activity emails) {
		return emails.findViewById(R.id.LV_EXTRA_EMAIL);
	}

	/** "email phone | " for each row, placeholders as "+ | ". */
	private static String rows(Activity emails) {
		ListView list = list(emails);
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView item = list.getAdapter().getView(i, null, list).findViewById(R.id.TV_ITEM);
			TextView content = list.getAdapter().getView(i, null, list).findViewById(R.id.TV_CONTENT);
			rows += item.getText() + " " + content.getText() + " | ";
		}
		// Empty slots show the resource labels for e-mail and phone; replacing that pair with "+"
		// keeps the expected strings short.
		return rows.replace(emails.getString(R.string.EXTRA_EAMIL_SETTING) + " " + emails.getString(R.string.str_phone),
				"+");
	}

	/** Taps the row, saves ActInviteeSetting as it opens and hands its result back. */
	private static void edit(ActExtraEmail emails, int row, String email, String phone) {
		shadowOf(list(emails)).performItemClick(row);
		ShadowActivity.IntentForResult started = shadowOf(emails).getNextStartedActivityForResult();
		// GROUPINFO comes only when a filled slot is tapped; the helper's phone argument doubles
		// as that flag, being null for edits that keep the stored phone.
		assertEquals(phone == null, started.intent.getStringExtra("GROUPINFO") != null);
		ActInviteeSetting setting = Host.start(ActInviteeSetting.class, started.intent);
		ListView options = setting.findViewById(R.id.listViewSettingInfo);
		Host.waitFor(() -> options.getAdapter().getCount() > 0);
		((EditText) setting.findViewById(R.id.editTextNonEmail)).setText(email);
		if (phone != null) {
			((EditText) setting.findViewById(R.id.editTextUserId)).setText(phone);
			setting.findViewById(R.id.imgBtnCountry).performClick();
			// The country picker is answered directly with code 44, so "07700900222" is saved as
			// "44:7700900222".
			shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent,
					Activity.RESULT_OK, new Intent().putExtra("COUNTRY_CODE", "44"));
		}
		setting.findViewById(R.id.imgBtnInvite).performClick();
		Host.waitFor(setting::isFinishing);
		// The setting screen's own result code and intent go back to the list, which redraws the
		// slot.
		shadowOf(emails).receiveResult(started.intent, shadowOf(setting).getResultCode(),
				shadowOf(setting).getResultIntent());
	}

	@Test
	public void addsEditsAndDeletesExtraEmails() {
		ActMain main = Host.logIn("demo01", "pass01");
		ActExtraEmail emails = open(main);
		assertEquals("neighbour@example.com 886:933000001 | + | + | + | ", rows(emails));
		edit(emails, 2, "aunt@example.com", "07700900222");
		assertEquals("neighbour@example.com 886:933000001 | + | aunt@example.com 44:7700900222 | + | ", rows(emails));
		edit(emails, 2, "auntie@example.com", null);
		assertEquals("neighbour@example.com 886:933000001 | + | auntie@example.com 44:7700900222 | + | ", rows(emails));

		ShadowToast.reset();
		// The overridden getMenuInfo supplies adapter position 0, the slot the screen reads to
		// delete menu item 0's entry.
		emails.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(emails.getString(R.string.str_done), ShadowToast.getTextOfLatestToast());
		// Only slot 0 turns into a placeholder; the others keep their positions.
		assertEquals("+ | + | auntie@example.com 44:7700900222 | + | ", rows(emails));
		// Opened again, the list comes from the cache the changes were written to, then from the service.
		assertEquals("auntie@example.com 44:7700900222 | + | + | + | ", rows(open(main)));
		// With the caches dropped only the service can supply the list, and it also lists the
		// remaining entry first.
		DataCacheFactory.dropAllCacache();
		assertEquals("auntie@example.com 44:7700900222 | + | + | + | ", rows(open(main)));
	}
}
