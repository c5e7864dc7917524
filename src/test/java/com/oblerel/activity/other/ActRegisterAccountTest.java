/*
 * Fills in and submits the registration form against the StandIn server. setUp starts the form and
 * waits until its token is stored in prefs or a toast appears, and it fails if any toast appeared.
 * The first test fills every field, including the birthday through the date dialog and the country
 * through the search screen's result. It then registers and logs in as the new member to read the
 * profile on the main screen. The second test walks a table of fields in the order the form checks
 * them, until only the server's refusal of a taken user name is left.
 */
package com.oblerel.activity.other;

import static com.oblerel.activity.other.ActLoginTest.string;
import static com.oblerel.activity.other.ActLoginTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.ActMain;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActRegisterAccountTest {

	@Rule
	public final StandIn server = new StandIn();
	/**
	 * The screen under test, shared by the set and text helpers.
	 */
	private ActRegisterAccount form;

	@Before
	public void setUp() throws Exception {
		form = Host.start(ActRegisterAccount.class, new Intent());
		// The screen fetches its token as it opens, with no error shown.
		Host.waitFor(() -> !PrefsUtil.readPrefs("PREF_TOKEN").isEmpty() || ShadowToast.shownToastCount() > 0);
		// A toast at this point would mean the token fetch failed.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void registeredAccountLogsInAndShowsWhatWasEntered() {
		set(R.id.ET_UESERNAME, "newbie7");
		// Typed key by key, each short prefix only warns.
		for (char key : "secret7".toCharArray()) {
			((TextView) form.findViewById(R.id.ET_PASSWORD)).append(String.valueOf(key));
		}
		// The warnings raised while the password is typed leave the user name as it was set.
		assertEquals("newbie7", text(R.id.ET_UESERNAME));
		set(R.id.ET_REALNAME, "NewBie");
		set(R.id.ET_NICKNAME, "newbienick");
		set(R.id.ET_EMAIL, "newbie7@example.com");
		set(R.id.ET_PHONE_NUM, "0612345678");
		set(R.id.ET_ADDRESS, "7 New Street");

		form.findViewById(R.id.IMG_BTN_BIRTHDAY).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based here, so 0 is January and the field reads 1995-01-07.
		picker.updateDate(1995, 0, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The date callback is posted to the main looper, so the looper is idled before the field
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1995-01-07", text(R.id.TV_BIRTHDAY));

		form.findViewById(R.id.IMG_BTN_COUNTRY_CODE).performClick();
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		ActCountryCodeSearch countries = Host.start(ActCountryCodeSearch.class, request.intent);
		ListView list = countries.findViewById(R.id.lvCountryCode);
		int taiwan = 0;
		// Rows are maps whose "item" entry holds the country name, so the loop stops at Taiwan's
		// position.
		while (!"Taiwan".equals(((Map<?, ?>) list.getAdapter().getItem(taiwan)).get("item"))) {
			taiwan++;
		}
		list.performItemClick(null, taiwan, taiwan);
		// The search result is handed back to the form, which shows it as "Taiwan (+886)".
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
		assertEquals("Taiwan (+886)", text(R.id.TV_COUNTRY_CODE));

		assertEquals(string(R.string.SUCCESS_REGISTRATION), toastAfter(form.findViewById(R.id.IMG_BTN_REGISTER)));
		// A successful registration only shows a toast; the form stays open.
		assertFalse(form.isFinishing());

		ActMain main = Host.logIn("newbie7", "secret7");
		TextView nickname = main.findViewById(R.id.textViewNickname1);
		Host.waitFor(() -> nickname.getText().toString().equals("newbienick"));
		assertEquals("1995-01-07", ((TextView) main.findViewById(R.id.textViewBirthday1)).getText().toString());
		// "0612345678" under +886 is stored as "886:612345678", with the leading 0 dropped.
		assertEquals("886:612345678", ((TextView) main.findViewById(R.id.textViewPhone1)).getText().toString());
	}

	@Test
	public void formIsCheckedFieldByFieldThenTheServerRefusesATakenName() {
		// Expected messages are built from string resources in two shapes: "<field>: <at least
		// ...>" and "<enter> <field>".
		String atLeast = ": " + string(R.string.str_error_atleast);
		String enter = string(R.string.str_error_enter) + " ";
		// Each step holds a field id, a valid value for it, and the message expected while that
		// field is the first invalid one.
		Object[][] steps = {
				{R.id.ET_UESERNAME, "demo01", string(R.string.str_username) + atLeast},
				{R.id.ET_PASSWORD, "secret1", string(R.string.str_password) + atLeast},
				{R.id.TV_BIRTHDAY, "1990-02-03", enter + string(R.string.str_birthday)},
				{R.id.ET_REALNAME, "RealName", string(R.string.str_realname) + atLeast},
				{R.id.ET_NICKNAME, "nick123", enter + string(R.string.str_nickname)},
				{R.id.ET_EMAIL, "a@example.com", string(R.string.str_error_email)},
				{R.id.TV_COUNTRY_CODE, "Taiwan (+886)", enter + string(R.string.str_country)},
				{R.id.ET_PHONE_NUM, "912345678", enter + string(R.string.str_phone)},
				{R.id.ET_ADDRESS, "Home", string(R.string.str_formatwarning)},
		};
		// Each field but the first is given a bad value, which must be the one refused.
		set(R.id.ET_REALNAME, "Real Name");
		set(R.id.ET_EMAIL, "not-mail");
		set(R.id.ET_PHONE_NUM, "12345678");
		set(R.id.ET_ADDRESS, "a<b");
		// Each tap must be refused for the step's field; fixing that field moves the next tap on
		// to the following one, so the table order must follow the form's check order.
		for (Object[] step : steps) {
			assertEquals(step[2], toastAfter(form.findViewById(R.id.IMG_BTN_REGISTER)));
			set((Integer) step[0], (String) step[1]);
		}
		// Every field now passes the local checks, and demo01 already exists on the server, which
		// refuses it as a duplicate.
		assertEquals(string(R.string.ERROR_DUPLICATED_ACCOUNT), toastAfter(form.findViewById(R.id.IMG_BTN_REGISTER)));
	}

	private void set(int id, String value) {
		((TextView) form.findViewById(id)).setText(value);
	}

	private String text(int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}
}
