/*
 * Checks the screen that logs in again with stored credentials and reports the outcome through its
 * activity result. The first test logs in through Host so that credentials are stored. It then
 * starts the screen with a FROM extra and expects RESULT_OK, the member's details as JSON in
 * GCM_DATA, and FROM passed back unchanged. The second test starts the screen with no earlier
 * login and expects RESULT_CANCELED.
 */
package com.oblerel.activity.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActReLoginProcessTest {

	@Rule
	public final StandIn server = new StandIn();

	@Test
	public void logsInAgainWithWhatLoginStoredAndReturnsTheMemberDetails() {
		Host.logIn("friend02", "pass02");
		ActReLoginProcess relogin = Host.start(ActReLoginProcess.class, new Intent().putExtra("FROM", "push"));
		// The login runs in the background, so the result is read only once the screen has
		// finished itself.
		Host.waitFor(relogin::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(relogin).getResultCode());
		Intent result = shadowOf(relogin).getResultIntent();
		// GCM_DATA is a JSON string, parsed here to read the member's userName and nickname.
		JsonObject details = JsonParser.parseString(result.getStringExtra("GCM_DATA")).getAsJsonObject();
		assertEquals("friend02", details.get("userName").getAsString());
		assertEquals("friendnick", details.get("nickname").getAsString());
		assertEquals("push", result.getStringExtra("FROM"));
	}

	@Test
	public void aRefusedLoginEndsCancelled() {
		// Nobody has logged in, so no stored name or password is accepted.
		ActReLoginProcess relogin = Host.start(ActReLoginProcess.class, new Intent());
		Host.waitFor(relogin::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(relogin).getResultCode());
	}
}
