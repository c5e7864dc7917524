/*
 * Drives ActMain's drawer account fields against a fresh StandIn server for each test, then reads
 * back toasts, field texts, preferences and a second login. Each test taps a field, fills the
 * dialog or phone screen it opens, and confirms. Most edits are held until the update button is
 * tapped, while e-mail and password changes take effect as soon as their dialog is confirmed. The
 * helpers work together: loggedIn waits for the drawer to be filled, edit returns the latest
 * dialog so more fields can be set on it, and toastAfter ties each toast to the click that caused
 * it.
 */
package com.oblerel.mobiletrackerclient;

import static com.oblerel.host.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.oblerel.activity.other.ActLogin;
import com.oblerel.activity.other.ActPhoneNumberEdit;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.utils.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ActMainAccountTest {

	/**
	 * Restarts the server before each test, so a change made by one test, such as a new password
	 * or nickname, never reaches the next.
	 */
	@Rule
	public final StandIn server = new StandIn();

	@Test
	public void editedNicknameAddressAndPhoneAreSavedByTheUpdateButton() {
		ActMain main = loggedIn("demo01", "pass01");
		View update = main.findViewById(R.id.buttonUpdate);
		// A nickname containing "<" is refused: confirming shows the format warning and the dialog
		// stays open.
		AlertDialog dialog = edit(main, R.id.textViewNickname1, R.id.editTextContent, "bad<nick");
		assertEquals(View.VISIBLE, update.getVisibility());
		assertEquals(main.getString(R.string.str_formatwarning), toastAfter(dialog.findViewById(R.id.btnConfirm)));
		assertTrue(dialog.isShowing());
		// Each call to edit opens a new dialog that becomes the latest alert, so this confirm
		// applies the valid value, not the refused one.
		edit(main, R.id.textViewNickname1, R.id.editTextContent, "newnick").findViewById(R.id.btnConfirm).performClick();
		edit(main, R.id.textViewAddress1, R.id.editTextContent, "5 New Road").findViewById(R.id.btnConfirm).performClick();

		main.findViewById(R.id.textViewPhone1).performClick();
		// The phone field is edited in an activity started for a result. Robolectric only records
		// that start, so the test launches the activity from the recorded intent and later hands
		// its result back to main itself.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		ActPhoneNumberEdit phone = (ActPhoneNumberEdit) Host.start(ActPhoneNumberEdit.class, request.intent);
		((EditText) phone.findViewById(R.id.eTPhoneNum)).setText("0987654321");
		phone.findViewById(R.id.btnConfirm).performClick();
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
		// Worked case: "0987654321" typed in the editor shows as "886:987654321", with the leading
		// zero dropped and "886:" put in front.
		assertEquals("886:987654321", text(main, R.id.textViewPhone1));
		// The e-mail is saved at once; the edits above still wait for the update button.
		dialog = edit(main, R.id.textViewEmail1, R.id.editTextContent, "demo.new@example.com");
		assertEquals(main.getString(R.string.str_updatesuccess), toastAfter(dialog.findViewById(R.id.btnConfirm)));
		assertEquals(View.VISIBLE, update.getVisibility());

		// The update button sends the held nickname, address and phone, then hides itself, and the
		// phone global takes the displayed form.
		assertEquals(main.getString(R.string.str_updatesuccess), toastAfter(update));
		assertEquals(View.INVISIBLE, update.getVisibility());
		assertEquals("886:987654321", MobileTrackerClient.gMemberPhone);
		main.findViewById(R.id.textViewPhone1).performClick();
		phone = (ActPhoneNumberEdit) Host.start(ActPhoneNumberEdit.class, shadowOf(main).getNextStartedActivityForResult().intent);
		// The editor opens from the stored value, so it shows the number without the prefix and
		// without the dropped zero.
		assertEquals("987654321", text(phone, R.id.eTPhoneNum));

		// A fresh login reads the member from the server, so these values prove the update reached
		// it and not only the screen.
		ActMain again = loggedIn("demo01", "pass01");
		assertEquals("newnick", text(again, R.id.textViewNickname1));
		assertEquals("5 New Road", text(again, R.id.textViewAddress1));
		assertEquals("886:987654321", text(again, R.id.textViewPhone1));
	}

	@Test
	public void passwordAndEmailChangesAreCheckedAndTheNewOnesHold() {
		ActMain main = loggedIn("friend02", "pass02");
		// The expected toast for a bad password is the field name and the "at least" error joined
		// by ": ". It is used both for an old password with a space and for an empty new one.
		String badPassword = main.getString(R.string.str_password) + ": " + main.getString(R.string.str_error_atleast);
		AlertDialog dialog = edit(main, R.id.textViewPwd1, R.id.editTextOld, "pass 02");
		((EditText) dialog.findViewById(R.id.editTextNew)).setText("newpass2");
		assertEquals(badPassword, toastAfter(dialog.findViewById(R.id.btnConfirm)));
		((EditText) dialog.findViewById(R.id.editTextOld)).setText("pass02");
		((EditText) dialog.findViewById(R.id.editTextNew)).setText("");
		assertEquals(badPassword, toastAfter(dialog.findViewById(R.id.btnConfirm)));
		dialog = edit(main, R.id.textViewPwd1, R.id.editTextOld, "wrong2");
		((EditText) dialog.findViewById(R.id.editTextNew)).setText("newpass2");
		// A well-formed but wrong old password gets the not-matched error rather than the format
		// one.
		assertEquals(main.getString(R.string.ERROR_PASSWORD_NOT_MATCHED), toastAfter(dialog.findViewById(R.id.btnConfirm)));
		dialog = edit(main, R.id.textViewPwd1, R.id.editTextOld, "pass02");
		((EditText) dialog.findViewById(R.id.editTextNew)).setText("newpass2");
		dialog.findViewById(R.id.btnConfirm).performClick();

		dialog = edit(main, R.id.textViewEmail1, R.id.editTextContent, "not-mail");
		assertEquals(main.getString(R.string.str_error_email), toastAfter(dialog.findViewById(R.id.btnConfirm)));
		((EditText) dialog.findViewById(R.id.editTextContent)).setText("friend.new@example.com");
		assertEquals(main.getString(R.string.str_updatesuccess), toastAfter(dialog.findViewById(R.id.btnConfirm)));

		// Logging in with the old password must now fail; loggedIn below succeeds with the new
		// one.
		ActLogin login = Host.start(ActLogin.class, new Intent());
		((EditText) login.findViewById(R.id.editTextID)).setText("friend02");
		((EditText) login.findViewById(R.id.editTextPwd)).setText("pass02");
		assertEquals(main.getString(R.string.ERROR_PASSWORD_NOT_MATCHED), toastAfter(login.findViewById(R.id.buttonLogin)));
		ActMain again = loggedIn("friend02", "newpass2");
		assertEquals("friend.new@example.com", text(again, R.id.textViewEmail1));
	}

	@Test
	public void logoutUnbindsLogsOutAndOpensTheLoginScreen() {
		ActMain main = loggedIn("demo01", "pass01");
		confirmLogout(main);
		// The login screen is not started at once on confirming, so the test waits for it before
		// checking.
		Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(ActLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("PREF_NO", PrefsUtil.readPrefs("PEEF_IS_LOGIN"));
	}

	@Test
	public void logoutStopsWhenTheServerRefusesTheUnbind() throws Exception {
		ActMain main = loggedIn("demo01", "pass01");
		// Another request ends the session on the server first, so the unbind finds no member.
		HttpURLConnection other = (HttpURLConnection) new URL(System.getProperty("tracker.server") + "/app/logout.do").openConnection();
		// Sends the app's own session cookie from preferences, so the server ends the very session
		// the app holds.
		other.setRequestProperty("Cookie", PrefsUtil.readPrefs("PREF_SESSION_ID"));
		assertEquals(200, other.getResponseCode());
		other.disconnect();

		confirmLogout(main);
		// The bind of the new GCM registration id may fail too, with a toast of its own.
		Host.waitFor(() -> main.getString(R.string.ERROR_UNBIND_DEVICE).equals(ShadowToast.getTextOfLatestToast()));
		// When the unbind fails, the app neither opens the login screen nor finishes, yet the
		// login flag is already cleared.
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertFalse(main.isFinishing());
		assertEquals("PREF_NO", PrefsUtil.readPrefs("PEEF_IS_LOGIN"));
	}

	/** Logs in and waits for the drawer to show the member. */
	private static ActMain loggedIn(String user, String password) {
		ActMain main = Host.logIn(user, password);
		// The drawer is filled by a reply that comes after login, so the ID field equals the user
		// only once that reply has arrived.
		Host.waitFor(() -> text(main, R.id.textViewID1).equals(user));
		return main;
	}

	/** Taps a drawer field and fills the first field of the dialog it opens. */
	private static AlertDialog edit(ActMain main, int field, int input, String value) {
		main.findViewById(field).performClick();
		// Relies on the tapped field opening its dialog synchronously, so the latest alert is the
		// one just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(input)).setText(value);
		return dialog;
	}

	private static void confirmLogout(ActMain main) {
		main.findViewById(R.id.imgBtnLogout).performClick();
		// Logout first asks for confirmation; pressing that dialog's positive button carries it
		// out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String toastAfter(View view) {
		// Counting toasts before the click means an earlier toast with the same text cannot
		// satisfy the wait; only a toast shown after the click is returned.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		Host.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}
}
