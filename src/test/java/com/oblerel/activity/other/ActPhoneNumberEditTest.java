package com.oblerel.activity.other;

import static com.oblerel.activity.other.ActLoginTest.string;
import static com.oblerel.activity.other.ActLoginTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerel.host.Host;
import com.oblerel.mobiletrackerclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActPhoneNumberEditTest {

	@Test
	public void countryFoundBySearchIsReturnedWithTheNumber() {
		// The stored number is country code, colon, local number; the field shows only the part
		// after the colon.
		ActPhoneNumberEdit edit = Host.start(ActPhoneNumberEdit.class,
				new Intent().putExtra("PHONE_NUM", "886:912345678").putExtra("PHONE_TYPE", 0));
		EditText number = edit.findViewById(R.id.eTPhoneNum);
		assertEquals("912345678", number.getText().toString());

		edit.findViewById(R.id.btnCountrySel).performClick();
		// Robolectric does not launch the requested screen, so the captured intent is used to
		// start the search activity here.
		ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
		ActCountryCodeSearch search = Host.start(ActCountryCodeSearch.class, request.intent);
		((EditText) search.findViewById(R.id.ConutrySearchEdit)).setText("KING");
		ListView list = search.findViewById(R.id.lvCountryCode);
		// Typing "KING" leaves exactly one row, so position 0 is the United Kingdom entry.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent picked = shadowOf(search).getResultIntent();
		assertEquals("44", picked.getStringExtra("COUNTRY_CODE"));
		shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, picked);
		assertEquals("United Kingdom (+44)", ((TextView) edit.findViewById(R.id.tVCountry)).getText().toString());
		// Taking the new country clears the number typed under the old one.
		assertEquals("", number.getText().toString());

		number.setText("12345678");
		// Eight digits after choosing +44 are refused with the format warning, and the editor
		// stays open.
		assertEquals(string(R.string.str_formatwarning), toastAfter(edit.findViewById(R.id.btnConfirm)));
		assertFalse(edit.isFinishing());
		number.setText("07700900999");
		edit.findViewById(R.id.btnConfirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Intent result = shadowOf(edit).getResultIntent();
		// "07700900999" comes back as "44:7700900999": the leading 0 is dropped and the rest is
		// joined to the code by a colon, while LOCAL_NUMBER carries the number without the 0.
		assertEquals("44:7700900999", result.getStringExtra("PHONE_NUM"));
		assertEquals("44", result.getStringExtra("COUNTRY_CODE"));
		assertEquals("7700900999", result.getStringExtra("LOCAL_NUMBER"));
	}

	@Test
	public void countryListReturnsTheTappedCountry() {
		ActCountryCodeList countries = Host.start(ActCountryCodeList.class, new Intent());
		ListView list = countries.findViewById(R.id.lvCountry);
		// The country name sits in the row view whose id is expireTime; row 1 of the default sheet
		// is Brazil.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Brazil", ((TextView) row.findViewById(R.id.expireTime)).getText().toString());
		list.performItemClick(row, 1, 1);
		Intent result = shadowOf(countries).getResultIntent();
		assertEquals("55", result.getStringExtra("COUNTRY_CODE"));
		assertEquals("Brazil (+55)", result.getStringExtra("CITY_AND_COUNTRY_CODE"));
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseWithoutRegionListsTheTraditionalSheet() {
		// Under "zh" with no region, the first row is the first entry of the traditional-character
		// sheet.
		ActCountryCodeList countries = Host.start(ActCountryCodeList.class, new Intent());
		ListView list = countries.findViewById(R.id.lvCountry);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("澳洲", ((TextView) row.findViewById(R.id.expireTime)).getText().toString());
	}
}
