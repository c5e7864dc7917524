/*
 * Edits a phone number split into a country code and a local number and returns it to the activity
 * that started this one. The PHONE_NUM extra, in "code:local" form, fills the fields, and
 * PHONE_TYPE picks the input hint. The country button opens ActCountryCodeSearch for a result that
 * replaces the code and clears the number. Confirm checks the input against RE_PHONE, strips one
 * leading zero, puts PHONE_NUM, COUNTRY_CODE and LOCAL_NUMBER into the result and finishes with
 * RESULT_OK.
 */
package com.oblerel.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.CountryCodes;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.RegExpressTable;

public class ActPhoneNumberEdit extends Activity {
	private String TAG = "PhoneNumberEdit";
	private Intent mIntent;
	private Bundle mBundle;
	private ImageButton btnCountrySel = null;
	private ImageButton mBtnConfirm = null;
	private EditText mETphoneNum = null;
	private TextView tVCountry = null;
	/**
	 * PHONE_NUM split on ':', with the code at index 0 and the local number at index 1; null when
	 * the extra is absent.
	 */
	private String[] phoneNum = null;
	private String mCountryName = "";
	private String mCountryCode = "";
	private final int REQ_CODE_COUNTRYCODE = 1;  
	private CountryCodes mCountryCodeData = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_edit);
        mIntent = getIntent();
        // Requires the activity to be started with extras; a null bundle makes the next line throw
        // a NullPointerException.
        mBundle = mIntent.getExtras();
        if (mBundle.getString(IPCConstants.PHONE_NUM) != null) {
        	// "886:912345678" gives ["886", "912345678"]; a value without ':' gives one element,
        	// and reading phoneNum[1] below throws.
        	phoneNum = mBundle.getString(IPCConstants.PHONE_NUM).split(":");
        	mCountryCode = phoneNum[0];
        }
        mETphoneNum = (EditText) findViewById(R.id.eTPhoneNum);
        tVCountry = (TextView) findViewById(R.id.tVCountry);
        btnCountrySel = (ImageButton) findViewById(R.id.btnCountrySel);
        btnCountrySel.setOnClickListener(
        		new View.OnClickListener()
        		{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent();
						intent.setClass(ActPhoneNumberEdit.this, ActCountryCodeSearch.class);
		                startActivityForResult(intent, REQ_CODE_COUNTRYCODE);
					}
        		});
        
        mBtnConfirm = (ImageButton) findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(
        		new View.OnClickListener()
        		{
					@Override
					public void onClick(View v) 
					{
						Bundle bundle = new Bundle();
						if (!mETphoneNum.getText().toString().matches(RegExpressTable.RE_PHONE)){
							Toast.makeText(
									ActPhoneNumberEdit.this, 
									getString(R.string.str_formatwarning), 
									Toast.LENGTH_SHORT).show();
						} 
						else{
							// Formatted as "code:local". For example, code "886" and input
							// "0912345678" give "886:912345678". If no country was picked,
							// mCountryCode is the one of the PHONE_NUM extra, or "" without it,
							// which gives ":912345678".
							bundle.putString(IPCConstants.PHONE_NUM, mCountryCode + ":" + delUnnecessaryDigit(mETphoneNum.getText().toString()));
							bundle.putString(IPCConstants.COUNTRY_CODE, mCountryCode);
							bundle.putString(IPCConstants.LOCAL_NUMBER, delUnnecessaryDigit(mETphoneNum.getText().toString()));
							// The extras go onto the intent that started this activity, so the
							// caller gets its original extras with these three added.
							mIntent.putExtras(bundle);
							ActPhoneNumberEdit.this.setResult(RESULT_OK, mIntent);
							finish();
						}
					}
        		});
        
        if(phoneNum != null){
        	// mCountryName is still "" here, so the label reads just "(+886)" for code 886.
        	tVCountry.setText(mCountryName+"(+"+ phoneNum[0] +")");
        	mETphoneNum.setText(phoneNum[1]);
        }
        
        // getInt returns 0 for a missing key, so without PHONE_TYPE the plain phone hint is used;
        // values other than 0 and 1 leave the layout's hint.
        if(mBundle.getInt(IPCConstants.PHONE_TYPE)==0){
        	mETphoneNum.setHint(getString(R.string.str_phone));
        }else if(mBundle.getInt(IPCConstants.PHONE_TYPE)==1){
        	mETphoneNum.setHint(getString(R.string.str_phone_tracker));
        }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "Get return");
		// Only RESULT_OK for the country request changes anything; a cancelled search keeps the
		// previous code and number.
		switch(resultCode){
			case RESULT_OK:
				switch(requestCode){
					case REQ_CODE_COUNTRYCODE:
						Bundle bundle = data.getExtras();
						// The new code replaces the old one, the label shows
						// CITY_AND_COUNTRY_CODE, and the local number field is emptied.
						mCountryCode = bundle.getString(IPCConstants.COUNTRY_CODE);
						tVCountry.setText(bundle.getString(IPCConstants.CITY_AND_COUNTRY_CODE));
						mETphoneNum.setText("");
						break;
				}
				break;
		}
	}
	/**
	 * Removes only one leading '0': "0912" gives "912", "00912" gives "0912", and "912" or "" come
	 * back unchanged because indexOf is not 0.
	 */
	private String delUnnecessaryDigit(String pNum) {
		String rsltNum;

		if ( pNum.indexOf("0") == 0 ) {
			rsltNum = pNum.substring(1);
		}
		else{
			rsltNum = pNum;
		}
		return rsltNum;
	}
}
