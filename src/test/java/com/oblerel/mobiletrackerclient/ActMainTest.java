/*
 * Checks ActMain's start-up against a fresh StandIn server. Without a login it finishes and opens
 * ActLogin. After Host.logIn it offers two tabs, starts on the tracker tab and fills the drawer
 * with the member's details.
 */
package com.oblerel.mobiletrackerclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.oblerel.activity.main.ActTrackerManage;
import com.oblerel.activity.other.ActLogin;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {

	@Rule
	public final StandIn server = new StandIn();

	@Test
	public void startingLoggedOutHandsOverToLogin() {
		ActMain main = Host.start(ActMain.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// Not logged in, the activity finishes itself, and the next activity it started is the
		// login screen.
		assertTrue(main.isFinishing());
		assertEquals(ActLogin.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void afterLoginShowsTwoTabsAndTheMemberInTheDrawer() {
		ActMain main = Host.logIn("demo01", "pass01");
		assertNotNull(shadowOf(main.getTabHost()).getSpecByTag("maintab2"));
		assertNotNull(shadowOf(main.getTabHost()).getSpecByTag("maintab4"));
		assertTrue(Host.currentTab(main) instanceof ActTrackerManage);

		TextView nickname = main.findViewById(R.id.textViewNickname1);
		// The drawer fields come from a reply that arrives after login, so the nickname is
		// awaited; after that the other fields are checked directly.
		Host.waitFor(() -> nickname.getText().toString().equals("demonick"));
		assertEquals("demo01", ((TextView) main.findViewById(R.id.textViewID1)).getText().toString());
		assertEquals("886:912345678", ((TextView) main.findViewById(R.id.textViewPhone1)).getText().toString());
		assertEquals("demo01@example.com", ((TextView) main.findViewById(R.id.textViewEmail1)).getText().toString());
	}
}
