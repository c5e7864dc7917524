/*
 * Robolectric tests that drive the basic-settings tab through its own list rows, dialogs and
 * on/off buttons, save the changes and read them back. openBasic reaches the tab the way the app
 * does, from the management list through the tab controller. The private helpers find a row by its
 * tag and tap it, answer the dialog or screen it opens, or press its on/off button. The last test
 * needs no screen: it turns a NewDetailedTrackerInfo into rows with SettingItemsFactory and checks
 * that DecodeSettingItemsFactory gets back the same values.
 */
package com.oblerel.activity.tab.basic;

import static com.oblerel.activity.tab.basic.SettingItemsFactory.SettingItemTag.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;

import com.oblerel.activity.beacon.ActBeaconBindSetting;
import com.oblerel.activity.main.ActTabController;
import com.oblerel.activity.main.ActTrackerManage;
import com.oblerel.activity.main.ActTrackerManageTest;
import com.oblerel.activity.other.ActPhoneNumberEdit;
import com.oblerel.activity.other.ActTimeZoneListSearch;
import com.oblerel.activity.tab.basic.SettingItemsFactory.SettingItemTag;
import com.oblerel.activity.tab.invitee.ActTabTrackerContact;
import com.oblerel.data.tracker.ActivePeriod;
import com.oblerel.data.tracker.NewDetailedTrackerInfo;
import com.oblerel.data.tracker.PhoneNumber;
import com.oblerel.data.tracker.TrackingMode;
import com.oblerel.data.tracker.UpdateNewDetailedTrackerInfo;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.ActMain;
import com.oblerel.mobiletrackerclient.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The basic-settings tab, and DecodeSettingItemsFactory's reading of its rows. */
@RunWith(RobolectricTestRunner.class)
public class ActTabTrackerBasicTest {

	/**
	 * The StandIn rule is created again for each test and is the only server these tests log in
	 * against.
	 */
	@Rule
	public final StandIn server = new StandIn();

	/** Opens the basic tab of the tracker in that row of the management list, as the app does. */
	public static ActTabTrackerBasic openBasic(ActMain main, int row) {
		// The management list sits on the "maintab2" tab, while the basic tab is "maintab1" inside
		// the controller that a row click starts.
		ActTrackerManage list = ActTrackerManageTest.openList(main, "maintab2");
		shadowOf((ListView) list.findViewById(R.id.listViewTrackers)).performItemClick(row);
		// Host.next is given the list activity and its result is cast to ActTabController, the
		// activity that the row click started.
		ActTabController controller = (ActTabController) Host.next(list);
		controller.getTabHost().setCurrentTabByTag("maintab1");
		ActTabTrackerBasic basic = (ActTabTrackerBasic) Host.currentTab(controller);
		// The rows are only ever read through the list's adapter, so nothing may look for a row
		// until the adapter is set.
		Host.waitFor(() -> settings(basic).getAdapter() != null);
		return basic;
	}

	private static ListView settings(Activity basic) {
		return basic.findViewById(R.id.listViewBasicSetting);
	}

	/** The first row with the tag, or null. */
	private static SettingItem item(Activity basic, SettingItemTag tag) {
		// Rows keep their tag as an int holding the SettingItemTag ordinal, so the tag is compared
		// by ordinal and not by the enum value.
		for (SettingItem item : ((SettingItemAdapter) settings(basic).getAdapter()).items) {
			if (item.getItemTag() == tag.ordinal()) {
				return item;
			}
		}
		return null;
	}

	private static int position(Activity basic, SettingItemTag tag) {
		// For a tag with no row, item gives null and indexOf is handed null.
		return ((SettingItemAdapter) settings(basic).getAdapter()).items.indexOf(item(basic, tag));
	}

	private static void tap(Activity basic, SettingItemTag tag) {
		shadowOf(settings(basic)).performItemClick(position(basic, tag));
	}

	private static void choose(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/**
	 * The text goes in through the dialog's EditText and the confirm button, so the tab's own
	 * format check runs on it.
	 */
	private static void type(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextContent)).setText(text);
		dialog.findViewById(R.id.btnConfirm).performClick();
	}

	/** Answers the screen the row opened, checking which one it was. */
	private static void answer(Activity basic, Class<?> screen, int request, Intent data) {
		// Each row that starts a screen is checked for both the class it opens and its request
		// code before the result is sent back.
		ShadowActivity.IntentForResult started = shadowOf(basic).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(request, started.requestCode);
		shadowOf(basic).receiveResult(started.intent, Activity.RESULT_OK, data);
	}

	/** Presses the row's on/off button, with the row laid out in the list as on screen. */
	private static void toggle(Activity basic, SettingItemTag tag) {
		ListView list = settings(basic);
		// Selecting the row scrolls it into range, and the fixed 480x800 measure and layout then
		// create child views, which the list has none of until it is laid out.
		list.setSelection(position(basic, tag));
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// List children exist only for visible rows, so the adapter position is made a child index
		// by subtracting the first visible position.
		list.getChildAt(position(basic, tag) - list.getFirstVisiblePosition()).findViewById(R.id.onOffBtn)
				.performClick();
	}

	/**
	 * Joins each row's title or content with a trailing "|", so rows A and B give "a|b|" and an
	 * empty value leaves "||".
	 */
	private static String read(Activity basic, boolean title, SettingItemTag... tags) {
		String values = "";
		for (SettingItemTag tag : tags) {
			values += (title ? item(basic, tag).getTitle() : item(basic, tag).getContent()) + "|";
		}
		return values;
	}

	/**
	 * Edits every kind of row on the tracker in list row 1: text dialogs, choice dialogs, screens
	 * answered with a result, and on/off buttons.
	 */
	@Test
	public void everyEditOfAnOwnedTrackerIsSavedAndReadBack() {
		ActMain main = Host.logIn("demo01", "pass01");
		ActTabTrackerBasic basic = openBasic(main, 1);
		basic.findViewById(R.id.btnTrackerContact).performClick();
		Intent contacts = shadowOf(basic).getNextStartedActivity();
		assertEquals(ActTabTrackerContact.class.getName(), contacts.getComponent().getClassName());
		// Tracker 10 is the one in list row 1, and both the contact screen and the beacon screen
		// get its id.
		assertEquals(10, contacts.getIntExtra("TRACKER_ID", 0));
		basic.findViewById(R.id.btnBeaconBind).performClick();
		Intent beacons = shadowOf(basic).getNextStartedActivity();
		assertEquals(ActBeaconBindSetting.class.getName(), beacons.getComponent().getClassName());
		assertEquals(10, beacons.getIntExtra("TRACKER_ID", 0));
		assertEquals("FamilyCar SN10010 2027-01-05 10:00:00", beacons.getStringExtra("TRACKER_NICK_NAME") + " "
				+ beacons.getStringExtra("TRACKER_SERIAL_NUM") + " " + beacons.getStringExtra("TRACKER_EXPIRE_TIME"));

		View update = basic.findViewById(R.id.imgBtnBasicUpdate);
		// The save button stays invisible until an edit is made; it becomes visible after the
		// first accepted name.
		assertEquals(View.INVISIBLE, update.getVisibility());
		// On an owned tracker the type row exists but is hidden, and the period-start row stays
		// hidden until the report setting is changed.
		assertTrue(item(basic, TRACKER_TYPE).isHidden());
		assertTrue(item(basic, TRACKER_REPOR_PERIOD_START).isHidden());
		tap(basic, TRACKER_NICK_NAME);
		// An empty name and names holding "<" or ">" are refused with a warning toast, and the
		// dialog stays open so the same dialog takes the next text.
		for (String refused : new String[] { "", "a<b", "b>" }) {
			ShadowToast.reset();
			type(refused);
			assertEquals(basic.getString(R.string.str_formatwarning), ShadowToast.getTextOfLatestToast());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
		type("Wagon");
		assertEquals(View.VISIBLE, update.getVisibility());
		tap(basic, TRACKER_REAL_NAME);
		// The real name, unlike the nickname, accepts empty text and reads back as an empty title.
		type("");
		tap(basic, TRACKER_TIMEZONE);
		answer(basic, ActTimeZoneListSearch.class, 3, new Intent().putExtra("TIMEZONE", "America/New_York"));
		// The title shows the zone with its underscore turned into a space, while the row's
		// content keeps the "America/New_York" id.
		assertEquals("America/New York", item(basic, TRACKER_TIMEZONE).getTitle());
		tap(basic, TRACKER_REPORT);
		// Choice 2 of the report dialog gives the period setting, which makes the period-start row
		// visible.
		choose(2);
		assertFalse(item(basic, TRACKER_REPOR_PERIOD_START).isHidden());
		tap(basic, TRACKER_REPOR_PERIOD_START);
		// The hour dialogs are indexed by hour, so choices 8 and 20 read back as "08:00" and
		// "20:00".
		choose(8);
		tap(basic, TRACKER_REPOR_PERIOD_END);
		choose(20);
		tap(basic, TRACKER_PHONE_NUM);
		Intent phone = new Intent().putExtra("COUNTRY_CODE", "44").putExtra("LOCAL_NUMBER", "7700900111");
		answer(basic, ActPhoneNumberEdit.class, 1, phone);
		tap(basic, TRACKER_PHONE_3_NUM);
		// putExtra changes the same Intent and returns it, so the third phone gets country code 44
		// again with the new local number.
		answer(basic, ActPhoneNumberEdit.class, 1, phone.putExtra("LOCAL_NUMBER", "933000002"));
		tap(basic, TRACKER_TRACKING_MODE);
		choose(0);
		tap(basic, TRACKER_BATTERY_LEVEL);
		type("35");
		tap(basic, TRACKER_G_SENSOR_LEVEL);
		// Choice 4 of the G-sensor dialog reads back as content "5", one more than the index.
		choose(4);
		toggle(basic, TRACKER_WARNING_OPT_SOS);
		toggle(basic, TRACKER_WARNING_OPT_POWER_OFF);
		toggle(basic, TRACKER_WARNING_OPT_GEOFENCE);
		toggle(basic, TRACKER_ALERT_WAY_EMAIL);

		ShadowToast.reset();
		// The save answers with a toast, so the test waits for it; once saved, the button hides
		// again.
		update.performClick();
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(basic.getString(R.string.str_updatesuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, update.getVisibility());

		// Opening the tab again from the list shows the rows as the server now holds them.
		ActTabTrackerBasic again = openBasic(main, 1);
		// Phones read back as "country:local", and the untouched first extra phone reads back
		// empty.
		assertEquals("Wagon||44:7700900111||44:933000002|" + basic.getString(R.string.str_period) + "|"
				+ basic.getString(R.string.str_reportmode_highly) + "|35|", read(again, true, TRACKER_NICK_NAME,
				TRACKER_REAL_NAME, TRACKER_PHONE_NUM, TRACKER_PHONE_1_NUM, TRACKER_PHONE_3_NUM, TRACKER_REPORT,
				TRACKER_TRACKING_MODE, TRACKER_BATTERY_LEVEL));
		// The warning and alert rows read back as bit values or 0: the toggled SOS gives 0, while
		// power-off, geofence and e-mail give 2, 8 and 4.
		assertEquals("America/New_York|08:00|20:00|5|0|2|4|8|0|4|2|", read(again, false, TRACKER_TIMEZONE,
				TRACKER_REPOR_PERIOD_START, TRACKER_REPOR_PERIOD_END, TRACKER_G_SENSOR_LEVEL, TRACKER_WARNING_OPT_SOS,
				TRACKER_WARNING_OPT_POWER_OFF, TRACKER_WARNING_OPT_LOW_BATTEY, TRACKER_WARNING_OPT_GEOFENCE,
				TRACKER_WARNING_OPT_G_SENSOR, TRACKER_ALERT_WAY_EMAIL, TRACKER_ALERT_WAY_SMS));
		assertFalse(item(again, TRACKER_REPOR_PERIOD_END).isHidden());

		// The tracker list reads the brief anew and shows the new name and time zone.
		ActTrackerManage list = ActTrackerManageTest.openList(main, "maintab2");
		shadowOf((ListView) list.findViewById(R.id.listViewTrackers)).performItemClick(1);
		Intent tracker = shadowOf(list).getNextStartedActivity();
		assertEquals("Wagon America/New_York", tracker.getStringExtra("TRACKER_NAME") + " "
				+ tracker.getStringExtra("TIMEZONE"));
	}

	@Test
	public void aTrackerOfOthersShowsTheShortListWithTypeAndNoSave() {
		// Row 4 of the list is a tracker the user does not own, and its tab gets the shorter row
		// list.
		ActTabTrackerBasic basic = openBasic(Host.logIn("demo01", "pass01"), 4);
		// The shorter list has no time zone or tracking mode row, and the contact and beacon
		// buttons are gone.
		assertNull(item(basic, TRACKER_TIMEZONE));
		assertNull(item(basic, TRACKER_TRACKING_MODE));
		assertEquals(View.GONE, basic.findViewById(R.id.btnTrackerContact).getVisibility());
		assertEquals(View.GONE, basic.findViewById(R.id.btnBeaconBind).getVisibility());
		SettingItem type = item(basic, TRACKER_TYPE);
		assertFalse(type.isHidden());
		assertEquals(basic.getString(R.string.str_type_pet), type.getTitle());
		// For such a tracker the type row is shown and can be changed, and choice 2 gives the
		// vehicle title with content "3", one more than the index.
		tap(basic, TRACKER_TYPE);
		choose(2);
		assertEquals(basic.getString(R.string.str_type_vehicle) + " 3", type.getTitle() + " " + type.getContent());
		// Without a click listener, the save button cannot send anything for a tracker that
		// belongs to someone else.
		assertFalse(basic.findViewById(R.id.imgBtnBasicUpdate).hasOnClickListeners());
	}

	/**
	 * Fills every field that the decoder reads and keeps nickname, time zone, phone and battery
	 * threshold fixed, so each call differs only in its arguments.
	 */
	private static UpdateNewDetailedTrackerInfo decode(String product, int type, boolean on, int from, int to,
			int mode, int gSensor, String extra, int mask, int ways) {
		NewDetailedTrackerInfo ti = new NewDetailedTrackerInfo();
		ti.type = type;
		ti.nickname = "Car";
		ti.timeZone = "Asia/Taipei";
		ti.product = product;
		ti.phoneNumber = new PhoneNumber("886", "911000010");
		ti.activePeriod = new ActivePeriod(on, from, to);
		ti.trackingMode = new TrackingMode();
		ti.trackingMode.mode = mode;
		ti.batteryLevelThreshold = 50;
		ti.gSensorLevel = gSensor;
		ti.extra = extra;
		ti.alertingEventsMask = mask;
		ti.alertingWays = ways;
		return DecodeSettingItemsFactory.decodeSettingItems(SettingItemsFactory.getExpandItemList(ti));
	}

	@Test
	public void decodingTheOwnersRowsGivesBackWhatTheyShow() {
		// With product "g200" every field comes back as given, including the extra list whose
		// empty slots stay in place.
		UpdateNewDetailedTrackerInfo sent = decode("g200", 3, true, 8, 20, 2, 3, "1:11,1:12,,,1:15", 31, 7);
		assertEquals("3 Car Asia/Taipei 886:911000010 true 8-20 2 50 3 1:11,1:12,,,1:15 31 7", sent.type + " "
				+ sent.nickname + " " + sent.timeZone + " " + sent.phoneNumber.countryCode + ":"
				+ sent.phoneNumber.localNumber + " " + sent.activePeriod.isEnabled + " " + sent.activePeriod.on + "-"
				+ sent.activePeriod.off + " " + sent.trackingMode.mode + " " + sent.batteryLevelThreshold + " "
				+ sent.gSensorLevel + " " + sent.extra + " " + sent.alertingEventsMask + " " + sent.alertingWays);
		// Types 0 to 4 and tracking modes 0 to 9 each survive the trip through the rows.
		for (int i = 0; i <= 9; i++) {
			assertEquals(i % 5, decode("g200", i % 5, true, 0, 24, 2, 3, "", 0, 1).type);
			assertEquals(i, decode("g200", 1, true, 0, 24, i, 0, "", 0, 1).trackingMode.mode);
		}
		// A switched-off period decodes as 0-24, whatever hours it held before.
		ActivePeriod off = decode("g200", 1, false, 8, 20, 2, 3, "", 0, 1).activePeriod;
		assertEquals("false 0-24", off.isEnabled + " " + off.on + "-" + off.off);
		// The product decides which extra phones and warnings have rows.
		assertEquals("9:1,9:2,9:3", decode("c200", 1, true, 0, 24, 2, 3, "9:1,9:2,9:3", 0, 1).extra);
		// For "g181" only the first extra phone has a row, so "9:1,9:2" comes back as "9:1".
		assertEquals("9:1", decode("g181", 1, true, 0, 24, 2, 3, "9:1,9:2", 0, 1).extra);
		// For "bracelet" there are no extra phone rows and mask 63 comes back as 61, so the event
		// with bit value 2 has no row.
		UpdateNewDetailedTrackerInfo bracelet = decode("bracelet", 1, true, 0, 24, 2, 3, "9:1", 63, 1);
		assertEquals("|61", bracelet.extra + "|" + bracelet.alertingEventsMask);
		// For "g99" mask 63 comes back as 31, so the event with bit value 32 has no row, and there
		// are no extra phones either.
		UpdateNewDetailedTrackerInfo g99 = decode("g99", 1, true, 0, 24, 2, 3, "9:1", 63, 1);
		assertEquals("|31", g99.extra + "|" + g99.alertingEventsMask);
	}
}
