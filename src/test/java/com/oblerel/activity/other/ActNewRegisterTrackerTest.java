/*
 * Fills the ActNewRegisterTracker form field by field, answers its country and time-zone pickers
 * by handing results straight to the activity, and presses Register, reading each outcome from the
 * toast it shows. A registered tracker is then read back through the basic-settings tab opened by
 * ActTabTrackerBasicTest. The ActTimeZoneListSearch picker is driven on its own to test its search
 * and the zone it returns. Each test starts a new form from Host.start, and pick, register and
 * filledForm act on that form.
 */
package com.oblerel.activity.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblerel.activity.tab.basic.ActTabTrackerBasicTest;
import com.oblerel.activity.tab.basic.SettingItem;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.ActMain;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.ErrorCodeHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The register-tracker form, and the time-zone picker it opens. */
@RunWith(RobolectricTestRunner.class)
public class ActNewRegisterTrackerTest {

	@Rule
	public final StandIn server = new StandIn();

	private static void fill(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/** Opens a picker with its button and answers it as the picker would. */
	private static void pick(Activity form, int button, int request, Intent data) {
		form.findViewById(button).performClick();
		// The picker is not actually run: the test checks the request code, 1 for country and 2
		// for time zone, and feeds the result back as RESULT_OK.
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(request, started.requestCode);
		shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, data);
	}

	private static void pickCountry(Activity form) {
		pick(form, R.id.imgBtnCountry, 1,
				new Intent().putExtra("COUNTRY_CODE", "886").putExtra("CITY_AND_COUNTRY_CODE", "Taiwan (+886)"));
	}

	/** Presses Register and returns the toast it ends with. */
	private static String register(Activity form) {
		// Resetting the toasts first means the wait ends only on a toast that this click produced.
		ShadowToast.reset();
		form.findViewById(R.id.btnRegister).performClick();
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static ActNewRegisterTracker filledForm(String serialNo, String password) {
		ActNewRegisterTracker form = Host.start(ActNewRegisterTracker.class, new Intent());
		fill(form, R.id.eTRegInfo1, serialNo);
		fill(form, R.id.eTRegInfo4, password);
		fill(form, R.id.eTRegInfo2, "Lorry");
		fill(form, R.id.eTRegInfo3, "Truck1");
		fill(form, R.id.eTRegInfo5, "912000001");
		pickCountry(form);
		pick(form, R.id.imgBtnTimeZone, 2, new Intent().putExtra("TIMEZONE", "Asia/Taipei"));
		return form;
	}

	@Test
	public void registersAStockDeviceOnceWithTheChosenType() {
		ActMain main = Host.logIn("demo01", "pass01");
		ActNewRegisterTracker form = filledForm("SN20001", "2001");
		assertEquals("Taiwan (+886)", ((TextView) form.findViewById(R.id.textViewInfo6)).getText().toString());
		assertEquals("Asia/Taipei", ((TextView) form.findViewById(R.id.textViewInfoTimezone)).getText().toString());
		((Spinner) form.findViewById(R.id.spinnerType)).setSelection(2);
		assertEquals(form.getString(R.string.str_done), register(form));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());

		// Joins the contents of the first ten basic-setting rows with spaces; rows with no content
		// produce the double spaces in the expected string.
		ListView settings = ActTabTrackerBasicTest.openBasic(main, 3).findViewById(R.id.listViewBasicSetting);
		String read = "";
		for (int i = 0; i < 10; i++) {
			read += ((SettingItem) settings.getAdapter().getItem(i)).getContent() + " ";
		}
		// The new tracker is the third owned one: type (vehicle), nickname, real name, time zone, report mode.
		assertEquals(" 3  Truck1  Lorry  Asia/Taipei  true ", read);

		// Now registered, the device fails the model check and no create follows.
		ActNewRegisterTracker again = filledForm("SN20001", "2001");
		// Registering the same serial number again fails with the message for error code -7, and
		// the form stays open.
		assertEquals(ErrorCodeHandler.getErrorMessage(-7), register(again));
		assertFalse(again.isFinishing());
	}

	@Test
	public void theFormIsCheckedFieldByFieldInOrder() {
		ActNewRegisterTracker form = Host.start(ActNewRegisterTracker.class, new Intent());
		String enter = form.getString(R.string.str_error_enter) + " ";
		// Each press of Register reports only the first missing field, in the order serial number,
		// password, nickname, country, phone and time zone. The real name is never filled here and
		// is never asked for.
		assertEquals(enter + form.getString(R.string.str_serialno), register(form));
		fill(form, R.id.eTRegInfo1, "SN20001");
		assertEquals(enter + form.getString(R.string.str_password), register(form));
		fill(form, R.id.eTRegInfo4, "2001");
		assertEquals(enter + form.getString(R.string.str_nickname), register(form));
		fill(form, R.id.eTRegInfo3, "Truck1");
		assertEquals(enter + form.getString(R.string.str_country), register(form));
		pickCountry(form);
		assertEquals(enter + form.getString(R.string.str_phone_tracker), register(form));
		fill(form, R.id.eTRegInfo5, "912000001");
		assertEquals(enter + form.getString(R.string.str_timezone), register(form));
		assertFalse(form.isFinishing());
	}

	private static String zone(ListView zones, int position) {
		return ((TextView) zones.getAdapter().getView(position, null, zones).findViewById(R.id.item)).getText() + " "
				+ ((TextView) zones.getAdapter().getView(position, null, zones).findViewById(R.id.Content)).getText();
	}

	/** Opens the picker from the form, searches, taps a row and returns the zone handed back. */
	private static String pickZone(String search, String expectedRow) {
		ActNewRegisterTracker form = Host.start(ActNewRegisterTracker.class, new Intent());
		form.findViewById(R.id.imgBtnTimeZone).performClick();
		ActTimeZoneListSearch picker = (ActTimeZoneListSearch) Host.next(form);
		ListView zones = picker.findViewById(R.id.lvTimeZone);
		int all = zones.getAdapter().getCount();
		// More than 100 rows confirms that the full zone list is loaded before the search.
		assertTrue(all > 100);
		String first = zone(zones, 0);
		// split with limit -1 keeps a trailing empty part, so "tokyo," types "tokyo" and then an
		// empty text, which clears the search.
		for (String text : search.split(",", -1)) {
			((EditText) picker.findViewById(R.id.SearchEdit)).setText(text);
		}
		// A search that ends in a comma must end cleared and show every zone, starting with the
		// same first row; any other search must leave exactly one row.
		assertEquals(search.endsWith(",") ? all : 1, zones.getAdapter().getCount());
		assertEquals(expectedRow == null ? first : expectedRow, zone(zones, 0));
		shadowOf(zones).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertTrue(picker.isFinishing());
		return shadowOf(picker).getResultIntent().getStringExtra("TIMEZONE");
	}

	@Test
	public void timeZonePickerSearchesByNameAndReturnsThePick() {
		// The search "NEW Y" matches a row that is shown with a space, while the value handed back
		// has an underscore, so the picker returns the zone id rather than the text it shows.
		assertEquals("America/New_York", pickZone("NEW Y", "America/New York GMT-05:00"));
		// Cleared, the search shows every zone again and a tap picks from all of them.
		assertTrue(pickZone("tokyo,", null).matches("^Africa/.*"));
	}
}
