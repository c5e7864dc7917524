/*
 * Exercises ActLogin through Host: a successful login and what it stores in PrefsUtil, refusals
 * from the server, the two name-and-mail dialogs, and a hidden server selector. toastAfter is the
 * shared way to wait for an outcome, and string reads app resources for the expected texts. ask
 * opens a dialog on the given ActLogin and fills it, and logInFails starts a new ActLogin and
 * fills it. Both leave the click that sends the request to toastAfter.
 */
package com.oblerel.activity.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActLoginTest {

	@Rule
	public final StandIn server = new StandIn();

	@Test
	public void loginKeepsTheNameEncryptedAndTheNextLoginScreenOffersIt() {
		Host.logIn("demo01", "pass01");
		// The stored name and password must differ from what was typed, yet a new login screen
		// fills in the typed name from the stored data.
		assertEquals("PREF_YES", PrefsUtil.readPrefs("PEEF_IS_LOGIN"));
		assertNotEquals("demo01", PrefsUtil.readPrefs("PREF_LOING_USER_NANE"));
		assertNotEquals("pass01", PrefsUtil.readPrefs("PREF_LOING_USER_PASSWORD"));
		ActLogin again = Host.start(ActLogin.class, new Intent());
		assertEquals("demo01", ((TextView) again.findViewById(R.id.editTextID)).getText().toString());
	}

	@Test
	public void wrongPasswordAndUnknownUserShowTheServersErrorAndStay() {
		// Each failed login shows the error for the server's answer, and the login flag is never
		// set to PREF_YES.
		assertEquals(string(R.string.ERROR_PASSWORD_NOT_MATCHED), logInFails("demo01", "pass02"));
		assertEquals(string(R.string.ERROR_AUTHENTICATION), logInFails("nobody99", "pass01"));
		assertNotEquals("PREF_YES", PrefsUtil.readPrefs("PEEF_IS_LOGIN"));
	}

	@Test
	public void forgottenPasswordDialogRefusesEmptyFieldsAndSendsTheMatchingPair() {
		ActLogin login = Host.start(ActLogin.class, new Intent());
		// An empty mail field gives the empty-field warning and keeps the dialog open. A pair the
		// server does not match closes it with an authentication error, and the matching pair gets
		// the done message.
		AlertDialog dialog = ask(login, R.id.buttonForgetPwd, "demo01", "");
		assertEquals(string(R.string.str_emptywarning), toastAfter(dialog.findViewById(R.id.btnConfirm)));
		assertTrue(dialog.isShowing());

		dialog = ask(login, R.id.buttonForgetPwd, "demo01", "friend02@example.com");
		assertEquals(string(R.string.ERROR_AUTHENTICATION), toastAfter(dialog.findViewById(R.id.btnConfirm)));
		assertFalse(dialog.isShowing());

		dialog = ask(login, R.id.buttonForgetPwd, "demo01", "demo01@example.com");
		assertEquals(string(R.string.str_done), toastAfter(dialog.findViewById(R.id.btnConfirm)));
	}

	@Test
	public void resendAuthenticationDialogSendsItsRequest() {
		ActLogin login = Host.start(ActLogin.class, new Intent());
		AlertDialog dialog = ask(login, R.id.buttonAuthenAgain, "friend02", "");
		assertEquals(string(R.string.str_emptywarning), toastAfter(dialog.findViewById(R.id.btnConfirm)));
		dialog = ask(login, R.id.buttonAuthenAgain, "friend02", "friend02@example.com");
		assertEquals(string(R.string.str_done), toastAfter(dialog.findViewById(R.id.btnConfirm)));
	}

	@Test
	public void sixthTapOnTheHiddenButtonShowsTheServerSelectorWhichStoresTheMode() {
		ActLogin login = Host.start(ActLogin.class, new Intent());
		View special = login.findViewById(R.id.btnSpecial);
		View selector = login.findViewById(R.id.imgbtnOptionUrls);
		// Five taps leave the selector invisible; only the sixth shows it.
		for (int i = 0; i < 5; i++) {
			special.performClick();
		}
		assertEquals(View.INVISIBLE, selector.getVisibility());
		special.performClick();
		assertEquals(View.VISIBLE, selector.getVisibility());

		// A session id is stored first, so the test can see that choosing a server clears it.
		PrefsUtil.setPrefs("PREF_SESSION_ID", "SESSION=old");
		selector.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks item 2 and confirms it, then idles the main looper so the click's work has run
		// before MODE and the session are read.
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", PrefsUtil.readPrefs("MODE"));
		assertEquals("", PrefsUtil.readPrefs("PREF_SESSION_ID"));
	}

	private static String logInFails(String user, String password) {
		ActLogin login = Host.start(ActLogin.class, new Intent());
		((EditText) login.findViewById(R.id.editTextID)).setText(user);
		((EditText) login.findViewById(R.id.editTextPwd)).setText(password);
		String toast = toastAfter(login.findViewById(R.id.buttonLogin));
		// peek leaves the started-activity queue unchanged; a null result means the failed login
		// opened no other screen.
		assertNull(shadowOf(login).peekNextStartedActivity());
		return toast;
	}

	/** Opens the name-and-mail dialog of the button and fills it in. */
	private static AlertDialog ask(ActLogin login, int button, String name, String email) {
		login.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
		((EditText) dialog.findViewById(R.id.editTextEMail)).setText(email);
		return dialog;
	}

	/** Clicks the view and returns the text of the next toast shown. */
	static String toastAfter(View view) {
		// Counts toasts instead of comparing texts, so a toast with the same text as an earlier
		// one is still noticed.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		Host.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
