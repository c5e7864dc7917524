/*
 * Collects the fields for a new account, checks them on the device, then asks the server in two
 * steps to approve the user name and create the account. onResume fetches a token. A click on the
 * register button runs checkAccountInfoFormat, and if every check passes it posts only the user
 * name to the account check. onHttpResultReceive tells responses apart by content type and by the
 * URL that answered: a successful check triggers the create request, and a successful create shows
 * a message. The country code comes back from ActCountryCodeSearch through onActivityResult, and
 * the birthday comes from a DatePickerDialog. Both are held in fields until the create request is
 * built.
 */
package com.oblerel.activity.other;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblerel.data.tracker.CheckValidAccount;
import com.oblerel.data.tracker.CreateAccount;
import com.oblerel.data.tracker.PhoneNumber;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.PhoneUtil;
import com.oblerel.utils.PrefsUtil;
import com.oblerel.utils.RegExpressTable;
import com.oblerel.utils.ServerUtil;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

import java.text.DecimalFormat;
import java.util.Calendar;

public class ActRegisterAccount extends Activity implements IHttpResultReceiver {

	private final String TAG = "RegisterAccount";

	// Register Button
	private ImageButton mBtnCreateAccount = null;

	// User name
	private EditText mETuserName = null;

	// Password
	private EditText mETpassword = null;

	// User real name
	private EditText mETrealName = null;

	// User nick name
	private EditText mETnickName = null;

	// Email
	private EditText mETemail = null;

	// Phone number
	private EditText mETphoneNumber = null;

	// Address
	private EditText mETaddress = null;

	// Brithday
	private TextView mTVbirthday = null;

	// CountryCode
	private TextView mETcountryCode = null;
	/**
	 * Holds the code returned by the country search and stays empty until a selection is made. It
	 * goes into the phone number of the create request, while the text view beside it shows the
	 * longer city-and-country label.
	 */
	private String countryCode = "";

	// Select brithday
	private ImageButton mImgBtnBrithday = null;

	// Select country
	private ImageButton mImgBtnCountry = null;

	// Get today date
	private int mYear = 0;
	/**
	 * Set once in onCreate to today's date and used only to seed the date picker, so the picker
	 * always opens at today and not at the birthday already chosen.
	 */
	private int mMonth = 0;
	private int mDay = 0;

	// Handle receive http result
	private HttpRspReceiver mHttpRspReceiver;

	private Intent mHttpIntent;

	private CheckValidAccount mCheckValidAccount;

	private VolleyHttpReq mVolleyHttpReq;

	private CreateAccount mCreateAccount;

	// Request code
	private final int REQ_CODE_COUNTRYCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_account);

		// Initial http rsp message hander
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		mHttpRspReceiver.setIHttpResultReceiverListener(this);

		// Username
		mETuserName = (EditText) findViewById(R.id.ET_UESERNAME);
		// Password
		mETpassword = (EditText) findViewById(R.id.ET_PASSWORD);
		// User real name
		mETrealName = (EditText) findViewById(R.id.ET_REALNAME);
		// User nick name
		mETnickName = (EditText) findViewById(R.id.ET_NICKNAME);
		// Email
		mETemail = (EditText) findViewById(R.id.ET_EMAIL);
		// phoneNumber
		mETphoneNumber = (EditText) findViewById(R.id.ET_PHONE_NUM);
		// Address
		mETaddress = (EditText) findViewById(R.id.ET_ADDRESS);
		// Brithday
		mTVbirthday = (TextView) findViewById(R.id.TV_BIRTHDAY);
		// CountryCode
		mETcountryCode = (TextView) findViewById(R.id.TV_COUNTRY_CODE);
		// Select brithday
		mImgBtnBrithday = (ImageButton) findViewById(R.id.IMG_BTN_BIRTHDAY);
		// Select country
		mImgBtnCountry = (ImageButton) findViewById(R.id.IMG_BTN_COUNTRY_CODE);

		// The typeface is set to the default before the transformation, so the masked text keeps
		// the normal font.
		mETpassword.setTypeface(Typeface.DEFAULT);
		mETpassword.setTransformationMethod(new PasswordTransformationMethod());
		// Warns after every edit rather than blocking input, so typing a valid password still
		// shows the warning for each prefix shorter than six characters.
		mETpassword.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void afterTextChanged(Editable s) {
				// The whole text must be 6 to 20 ASCII letters or digits: "abc123" passes, while
				// "abc12" (five characters) and "abc_123" fail.
				String strPattern = "^[a-zA-Z0-9]{6,20}$";
				if (!s.toString().matches(strPattern)) {
					Toast.makeText(
							ActRegisterAccount.this,
							ActRegisterAccount.this.getString(R.string.str_formatwarning),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Register button
		mBtnCreateAccount = (ImageButton) findViewById(R.id.IMG_BTN_REGISTER);
		mBtnCreateAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless every local check passes, and only the user name goes to
				// the account check. The full account is sent later, from onHttpResultReceive.
				if (checkAccountInfoFormat()) {
					mCheckValidAccount = new CheckValidAccount();
					mCheckValidAccount.setUserName(mETuserName.getText().toString());

					mVolleyHttpReq = VolleyReqFactory.getHttpReq(
							IPCConstants.HTTP_POST,
							new Gson().toJson(mCheckValidAccount).getBytes(),
							Urls.CHECK_ACCOUNT,
							IPCConstants.CONTENT_TYPE_JSON, false);
					mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
							mVolleyHttpReq, mHttpRspReceiver);
					startService(mHttpIntent);
				}
			}
		});

		// Get time
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero (January is 0), which is the form the DatePickerDialog
		// expects, so no adjustment is needed here.
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// Set Birthday
		mImgBtnBrithday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onShowSelectDialogDate(mYear, mMonth, mDay);
			}
		});

		// Set Country
		mImgBtnCountry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActRegisterAccount.this,
						ActCountryCodeSearch.class);
				// The result comes back in onActivityResult under REQ_CODE_COUNTRYCODE.
				startActivityForResult(intent, REQ_CODE_COUNTRYCODE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Get Key
		mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_GET, " ".getBytes(),
				Urls.READ_CSRF_TOKEN, IPCConstants.CONTENT_TYPE_JSON, false);
		// Runs on each resume, including the return from the country search, so the token is
		// fetched again each time.
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq,
				mHttpRspReceiver);
		startService(mHttpIntent);
	}

	@Override
	public void onBackPressed() {
		Toast.makeText(this, getString(R.string.str_cancel), Toast.LENGTH_SHORT)
				.show();
		// Finishing without setResult leaves the default result, RESULT_CANCELED, for any caller.
		finish();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "Get return");
		// A cancelled search is ignored, so any earlier selection and its label stay in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQ_CODE_COUNTRYCODE:
					Bundle bundle = data.getExtras();
					countryCode = bundle.getString(IPCConstants.COUNTRY_CODE);
					mETcountryCode
							.setText(bundle.getString(IPCConstants.CITY_AND_COUNTRY_CODE));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The arguments only seed the first selection, and the listener's own year, month and day
	 * parameters shadow them.
	 */
	private void onShowSelectDialogDate(final int year, final int month,
										final int day) {
		DatePickerDialog mSelectDate = new DatePickerDialog(
				ActRegisterAccount.this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
								  int dayOfMonth) {
				// The pattern pads whole numbers to two digits: monthOfYear 2 becomes 3 and then
				// "03", and day 7 becomes "07", giving "year-03-07".
				DecimalFormat myFormatter = new DecimalFormat("00.#####");
				String s = String.valueOf(year) + "-"
						+ myFormatter.format(monthOfYear + 1) + "-"
						+ myFormatter.format(dayOfMonth);
				mTVbirthday.setText(s);
			}
		}, year, month, day);
		mSelectDate.show();
	}

	/**
	 * The checks run in a fixed order and stop at the first failure, so each click shows at most
	 * one toast. The method returns true only when every check passes, and an empty address
	 * passes.
	 */
	private boolean checkAccountInfoFormat() {
		boolean bIsOK = true;

		// Check the account format
		String strPattern = RegExpressTable.RE_USERNAME;
		if (!mETuserName.getText().toString().matches(strPattern)) {
			Toast.makeText(
					ActRegisterAccount.this,
					getString(R.string.str_username)
							+ ": "
							+ getString(R.string.str_error_atleast),
					Toast.LENGTH_SHORT).show();
			bIsOK = false;
		}
		// Check the password format
		else if (!mETpassword.getText().toString()
				.matches(RegExpressTable.RE_PASSWORD)) {
			Toast.makeText(
					ActRegisterAccount.this,
					getString(R.string.str_password) + ": "
							+ getString(R.string.str_error_atleast),
					Toast.LENGTH_SHORT).show();
			bIsOK = false;
		}
		// Check brithday
		else if (!mTVbirthday.getText().toString()
				.matches(RegExpressTable.RE_BIRTHDAY)) {
			Toast.makeText(
					ActRegisterAccount.this,
					getString(R.string.str_error_enter) + " "
							+ getString(R.string.str_birthday),
					Toast.LENGTH_SHORT).show();
			bIsOK = false;
		}
		// Check real name
		else if (!mETrealName.getText().toString()
				.matches(RegExpressTable.RE_REALNAME)) {
			Toast.makeText(
					ActRegisterAccount.this,
					getString(R.string.str_realname)
							+ ": "
							+ getString(R.string.str_error_atleast),
					Toast.LENGTH_SHORT).show();
			bIsOK = false;
		}
		// Check nick name
		else if (!mETnickName.getText().toString()
				.matches("^[a-zA-Z0-9]{6,20}$")) {
			Toast.makeText(
					ActRegisterAccount.this,
					getString(R.string.str_error_enter) + " "
							+ getString(R.string.str_nickname),
					Toast.LENGTH_SHORT).show();
			bIsOK = false;
		}
		// Check Email format
		else if (!Patterns.EMAIL_ADDRESS.matcher(mETemail.getText()).matches()) {
			Toast.makeText(ActRegisterAccount.this,
					getString(R.string.str_error_email), Toast.LENGTH_SHORT)
					.show();
			bIsOK = false;
		}
		// Check country format
		else if (mETcountryCode.getText().toString().length() == 0) {
			Toast.makeText(
					ActRegisterAccount.this,
					getString(R.string.str_error_enter) + " "
							+ getString(R.string.str_country),
					Toast.LENGTH_SHORT).show();
			bIsOK = false;
		}
		// Check phone number format
		else if (!mETphoneNumber.getText().toString()
				.matches(RegExpressTable.RE_PHONE)) {
			Toast.makeText(
					ActRegisterAccount.this,
					getString(R.string.str_error_enter) + " "
							+ getString(R.string.str_phone),
					Toast.LENGTH_SHORT).show();
			bIsOK = false;
		}
		// Check address for angle brackets
		else {
			// (?s) lets the dot match line breaks, so a < or > on any line of a multi-line address
			// is caught.
			if (mETaddress.getText().toString().matches("(?s).*[<>].*")) {
				Toast.makeText(ActRegisterAccount.this,
						getString(R.string.str_formatwarning),
						Toast.LENGTH_SHORT).show();
				bIsOK = false;
			}
		}
		return bIsOK;
	}

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {

		VolleyHttpRsp httpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);

		// Get Key: Get ConetntType: application/javascript
		if (httpRsp.getRspContentType().equalsIgnoreCase(IPCConstants.CONTENT_TYPE_JAVASCRIPT)) {
			// The token response is recognised by its JavaScript content type and is stored
			// without any further request.
			PrefsUtil
					.setPrefs(
							IPCConstants.PREF_CSRF_TOKEN,
							ServerUtil.getToken(new String(httpRsp.getRspData())));
		}
		// ConetntType: application/json; charset=UTF-8
		else if (httpRsp.getRspContentType().equalsIgnoreCase(
				IPCConstants.CONTENT_TYPE_JSON)) {
			RspResult mRspResult = new Gson().fromJson(new String(httpRsp.getRspData()),
					RspResult.class);
			if (!ErrorCodeHandler.isSuccess(mRspResult.getResult())) {
				// On failure no next request is sent, and the user can press register again to
				// restart from the account check.
				Toast.makeText(this,
						ErrorCodeHandler.getErrorMessage(mRspResult.getResult()),
						Toast.LENGTH_SHORT).show();
			} else {
				// A successful account check starts the create step, and all field values are read
				// again at this moment, so edits made after the click are the ones sent.
				if (httpRsp.getWhichUrl().indexOf(
						Urls.CHECK_ACCOUNT) != -1) {
					// Server - create account
					Log.d(TAG, "CHECK_ACCOUNT");
					mCreateAccount = new CreateAccount();
					mCreateAccount.setUserName(mETuserName.getText().toString());
					mCreateAccount.setPassword(mETpassword.getText().toString());
					mCreateAccount.setRealName(mETrealName.getText().toString());
					mCreateAccount.setNickname(mETnickName.getText().toString());
					mCreateAccount.setEmail(mETemail.getText().toString());
					// The phone number pairs the country code stored from the search with the
					// typed number after PhoneUtil.delUnnecessaryDigit has processed it.
					mCreateAccount.setPhoneNumber(new PhoneNumber(countryCode,
							PhoneUtil.delUnnecessaryDigit(mETphoneNumber.getText()
									.toString())));
					mCreateAccount.setAddress(mETaddress.getText().toString());
					mCreateAccount.setBirthday(mTVbirthday.getText().toString());

					mVolleyHttpReq = VolleyReqFactory.getHttpReq(
							IPCConstants.HTTP_POST,
							new Gson().toJson(mCreateAccount).getBytes(),
							Urls.CREATE_ACCOUNT, IPCConstants.CONTENT_TYPE_JSON,
							false);
					mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
							mVolleyHttpReq, mHttpRspReceiver);
					startService(mHttpIntent);
				}
				// The final step only shows the server's success message, and the activity stays
				// open.
				if (httpRsp.getWhichUrl().indexOf(Urls.CREATE_ACCOUNT) != -1) {
					Log.d(TAG, "CREATE_ACCOUNT");
					Toast.makeText(
							this,
							ErrorCodeHandler.getSuccessMessage(mRspResult.getResult()),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
