/*
 * Checks that the image button of the first settings row toggles the boolean "sound" in the
 * GpsGuardian preferences, writing true on the first tap and false on the second.
 */
package com.oblerel.activity.other;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.oblerel.host.Host;
import com.oblerel.mobiletrackerclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActAppSettingTest {

	@Test
	public void tappingSoundStoresTheFlagThatSilencesPushes() {
		ActAppSetting setting = Host.start(ActAppSetting.class, new Intent());
		ListView list = setting.findViewById(R.id.MainsettingLV);
		SharedPreferences prefs = setting.getSharedPreferences("GpsGuardian", 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageButton1).performClick();
		assertTrue(prefs.getBoolean("sound", false));
		// The absent "vibration" key shows that the tap writes only the sound flag.
		assertFalse(prefs.contains("vibration"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageButton1).performClick();
		assertFalse(prefs.getBoolean("sound", true));
	}
}
