/*
 * Login screen that sends each server action in two steps. A button press records the pending mode
 * and builds its request object, then asks the HTTP service for a token with a GET. When the token
 * reply arrives, onHttpResultReceive stores it and posts the login, re-authentication or
 * forgot-password JSON that matches mCurremtMode. JSON replies are checked with ErrorCodeHandler.
 * A successful login stores the encrypted user name and password, sets login flags and opens
 * ActMain. A hidden button unlocks a dialog that stores the chosen app mode in preferences.
 */
package com.oblerel.activity.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblerel.data.tracker.AppLoginAccount;
import com.oblerel.data.tracker.AuthenticateAgain;
import com.oblerel.data.tracker.ForgetPssword;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.ActMain;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.AESEncryptor;
import com.oblerel.utils.BitMapCache;
import com.oblerel.utils.DataCacheFactory;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.PrefsUtil;
import com.oblerel.utils.ServerUtil;
import com.oblerel.utils.UIcomponetFactory;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

public class ActLogin extends Activity implements IHttpResultReceiver {
	
	private final String TAG = "ActLogin";
	
	/**
	 * Values shared by querySecurityType and mCurremtMode; onHttpResultReceive compares
	 * mCurremtMode against them to choose which POST follows a token reply.
	 */
	private static final int			MODE_AUTHEN_AGAIN		= 1;
	private static final int			MODE_FORGET_PWD			= 2;
	private static final int			MODE_LOGIN_IN			= 3;

	private HttpRspReceiver				mHttpRspReceiver;
	private EditText					mETuserName, mETpassword;
	private Button						mBtnLogin, mBtnForgetPwd, mBtnAuthenAgain,
										mBtnRegisterAccount, mBtnSpecial;
	/**
	 * Mode chosen for the name/email dialog; it reaches mCurremtMode only when that dialog's
	 * confirm passes its empty-field check.
	 */
	private int							querySecurityType		= 0;
	private ProgressDialog				mProgressDialog;
	/**
	 * Mode of the request waiting for its token; it is 0 until a button sets it, and 0 matches no
	 * branch, so a token reply then sends no POST.
	 */
	private int							mCurremtMode;
	private Intent						mHttpIntent;
	private ForgetPssword				mForgetPssword;
	protected AuthenticateAgain			mAuthenticateAgain;
	private EditText					mETnameForEdit, mETemailForEdit;
	private AppLoginAccount				mAppLoginAccount;
	private VolleyHttpReq				mVolleyHttpReq;
	private ImageButton					mImgBtnServerSelector;
	/**
	 * Index picked in the server dialog, held between the list click and the OK press.
	 */
	private int							modeSel					= 0;
	private String                      encryptUserName         = "",
			                            encryptPassword         = "";
	
	/**
	 * The position in this array is the number saved as PREF_APP_MODE, so the order matters:
	 * picking the fourth label stores "3".
	 */
	private int[]						strMode					= {
			R.string.str_mode_customer, 
			R.string.str_mode_internal, 
			R.string.str_mode_developer,
			R.string.str_mode_us, 
			R.string.str_vodafone
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		
		setContentView(R.layout.activity_login);
		// Built with a Handler created in onCreate, which binds it to the main thread; this one
		// receiver goes into every service intent, so all replies come back to
		// onHttpResultReceive.
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		mHttpRspReceiver.setIHttpResultReceiverListener(this);
		
		// Opening the login screen drops any stored session id and marks the token as not bound.
		PrefsUtil.setPrefs(IPCConstants.PREF_SESSION_ID, null);
		PrefsUtil.setPrefs(IPCConstants.PREF_IS_TOKEN_BIND, IPCConstants.PREF_NO);
		mProgressDialog = UIcomponetFactory.getProgressDialog(this);
		mETuserName = (EditText) findViewById(R.id.editTextID);
		mETpassword = (EditText) findViewById(R.id.editTextPwd);
		mBtnLogin = (Button) findViewById(R.id.buttonLogin);
		mBtnForgetPwd = (Button) findViewById(R.id.buttonForgetPwd);
		mBtnAuthenAgain = (Button) findViewById(R.id.buttonAuthenAgain);
		mBtnRegisterAccount = (Button) findViewById(R.id.buttonRegister);
		mImgBtnServerSelector = (ImageButton) findViewById(R.id.imgbtnOptionUrls);

		mETpassword.setTypeface(Typeface.DEFAULT);
		mETpassword.setTransformationMethod(new PasswordTransformationMethod());
		
		// The stored user name is encrypted; when present it is decrypted to prefill the field,
		// and a decrypt failure leaves the field set to an empty string.
		String logId = PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE);

		mBtnSpecial = (Button) findViewById(R.id.btnSpecial);
		mBtnSpecial.setBackgroundColor(Color.TRANSPARENT);
		// Hidden button: more than five clicks reveal the server selector
		mBtnSpecial.setOnClickListener(new OnClickListener() {
			// The count lives as long as this listener and is never reset, so the sixth click and
			// every later one show the selector.
			int clickCount = 0;

			@Override
			public void onClick(View v) {
				clickCount++;
				if (clickCount > 5) {
					mImgBtnServerSelector.setEnabled(true);
					mImgBtnServerSelector.setVisibility(Button.VISIBLE);
				}
			}
		});
		
		if (!logId.isEmpty()) {
			String userName = "";

			try {
				userName = AESEncryptor.decrypt("YOUR_AES_KEY", 
						PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE));
			} catch (Exception e) {
				e.printStackTrace();
			}

			mETuserName.setText(userName);
		}

		mBtnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurremtMode = MODE_LOGIN_IN;
				// The body is serialized only after the token arrives in onHttpResultReceive, so
				// this object must stay in the field until then; the password goes into it as
				// typed.
				mAppLoginAccount = new AppLoginAccount();
				mAppLoginAccount.setUserName(mETuserName.getText().toString());
				mAppLoginAccount.setPassword(mETpassword.getText().toString());
				mAppLoginAccount.setDevice(IPCConstants.ANDROID_DEVICE);
				mAppLoginAccount.setVersion(android.os.Build.VERSION.RELEASE);
				// Set back to yes only after a successful login reply.
				PrefsUtil.setPrefs(IPCConstants.PREF_IS_EVER_GET_TOKE, IPCConstants.PREF_NO);
				
				// Fetch an access token first; the login request is sent once it arrives
				mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_GET, "".getBytes(), Urls.READ_CSRF_TOKEN, null, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, 
						mHttpRspReceiver);
				startService(mHttpIntent);			
				
				// Dismissed in onHttpResultReceive or in onStop.
				mProgressDialog.show();

				Log.d(TAG, "login requested");
			}
		});

		mBtnForgetPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				querySecurityType = MODE_FORGET_PWD;
				onShowDialogEdit();
			}
		});

		mBtnAuthenAgain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				querySecurityType = MODE_AUTHEN_AGAIN;
				onShowDialogEdit();
			}
		});

		mBtnRegisterAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActLogin.this, ActRegisterAccount.class);
				startActivity(intent);
			}
		});

		mImgBtnServerSelector.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Labels are built in strMode order on each click, so a list index equals the
				// stored mode number.
				String[] strListMode = {
						getString(strMode[0]), 
						getString(strMode[1]), 
						getString(strMode[2]),
						getString(strMode[3]), 
						getString(strMode[4])
				};
				String value = PrefsUtil.readPrefs(IPCConstants.PREF_APP_MODE);
				// An empty stored mode is treated as "0".
				if (value == "") {
					value = "0";
				}
				// modeSel starts at the current mode, so pressing OK without touching the list
				// saves the same value again.
				modeSel = Integer.valueOf(value);

				onShowServerSelector(getString((R.string.str_mode)),
						strListMode,
						Integer.valueOf(value));
			}
		});
		// Each creation hides the selector and resets the app mode to 0, so a chosen mode lasts
		// only until the activity is created again.
		mImgBtnServerSelector.setVisibility(Button.INVISIBLE);
		PrefsUtil.setPrefs(IPCConstants.PREF_APP_MODE, String.valueOf(0));

		mBtnRegisterAccount.setVisibility(Button.INVISIBLE);

		// Clears the cached bitmaps and data when the login screen is created.
		BitMapCache.dropAll();
		DataCacheFactory.dropAllCacache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();

		// A dialog still showing when the activity stops is closed here, for example after
		// finish() following a successful login.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		Intent intent = new Intent();
		// Back returns RESULT_CANCELED to the caller and closes the screen instead of the default
		// behaviour.
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Name/email dialog shared by forgot-password and re-authentication; querySecurityType must be
	 * set before the call, because confirm reads it to decide which object to build.
	 */
	private void onShowDialogEdit() {
		View alertEditView = LayoutInflater.from(this).inflate(
				R.layout.querysecurityedit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setView(alertEditView);

		mETnameForEdit = (EditText) alertEditView
				.findViewById(R.id.editTextName);
		mETemailForEdit = (EditText) alertEditView
				.findViewById(R.id.editTextEMail);

		final AlertDialog dialog = builder.create();
		dialog.show();

		Button btnConfirm = (Button) alertEditView
				.findViewById(R.id.btnConfirm);

		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are required; if either is empty, a toast is shown and the dialog
				// stays open.
				if (!mETnameForEdit.getText().toString().isEmpty()
						&& !mETemailForEdit.getText().toString().isEmpty()) {

					if (querySecurityType == MODE_FORGET_PWD) {
						mForgetPssword = new ForgetPssword();
						mForgetPssword.setUserName(mETnameForEdit.getText()
								.toString());
						mForgetPssword.setEmail(mETemailForEdit.getText()
								.toString());
					}
					if (querySecurityType == MODE_AUTHEN_AGAIN) {
						mAuthenticateAgain = new AuthenticateAgain();
						mAuthenticateAgain.setUserName(mETnameForEdit
								.getText().toString());
						mAuthenticateAgain.setEmail(mETemailForEdit.getText()
								.toString());
					}
					// Only now is the mode committed and a token requested; unlike the login path,
					// no progress dialog is shown.
					mCurremtMode = querySecurityType;
					mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_GET, "".getBytes(), Urls.READ_CSRF_TOKEN, null, false);
					mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
					startService(mHttpIntent);

					dialog.dismiss();
				} else {
					Toast.makeText(ActLogin.this,
							getString(R.string.str_emptywarning),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void onShowServerSelector(String itemName, String[] selection,
			int checked) {
		AlertDialog.Builder alertDialogSel = new AlertDialog.Builder(this);
		alertDialogSel.setTitle(itemName);
		alertDialogSel.setSingleChoiceItems(selection, checked,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only records the choice; nothing is saved unless OK is pressed.
						modeSel = whichButton;
					}
				});

		alertDialogSel.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						PrefsUtil.setPrefs(IPCConstants.PREF_APP_MODE, String.valueOf(modeSel));
						// The session id is cleared along with the mode change, so no session from
						// the earlier mode remains.
						PrefsUtil.setPrefs(IPCConstants.PREF_SESSION_ID, null);
					}
				});

		alertDialogSel.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}
				});
		alertDialogSel.create().show();
	}

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		
		// Every reply passes through here; the branch is chosen by content type and by a substring
		// match on the requested URL.
		VolleyHttpRsp httpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);
		
		// A token reply is recognized by its javascript content type and a URL containing
		// READ_CSRF_TOKEN; ServerUtil.getToken extracts the token and it is stored before the
		// follow-up POST is built.
		if(httpRsp.getRspContentType().equalsIgnoreCase(IPCConstants.CONTENT_TYPE_JAVASCRIPT) && 
				httpRsp.getWhichUrl().indexOf(Urls.READ_CSRF_TOKEN) != -1){
		    Log.d(TAG, "token received");
		    PrefsUtil.setPrefs(IPCConstants.PREF_CSRF_TOKEN, ServerUtil.getToken(new String(httpRsp.getRspData())));
		
			// These are three separate checks, but mCurremtMode holds one value, so at most one
			// POST is sent: after a forgot-password confirm it is 2, and only the FORGET_PASSWORD
			// request goes out.
			if (mCurremtMode == MODE_LOGIN_IN) {

				mVolleyHttpReq = VolleyReqFactory.getHttpReq(
						IPCConstants.HTTP_POST, 
						new Gson().toJson(mAppLoginAccount).getBytes(), 
						Urls.LOGIN, 
						IPCConstants.CONTENT_TYPE_JSON, 
						false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);
			}

			if (mCurremtMode == MODE_AUTHEN_AGAIN) {

				mVolleyHttpReq = VolleyReqFactory.getHttpReq(
						IPCConstants.HTTP_POST, 
						new Gson().toJson(mAuthenticateAgain).getBytes(), 
						Urls.AUTHENTICATE_AGAIN, 
						IPCConstants.CONTENT_TYPE_JSON, 
						false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);
			}

			if (mCurremtMode == MODE_FORGET_PWD) {

				mVolleyHttpReq = VolleyReqFactory.getHttpReq(
						IPCConstants.HTTP_POST, 
						new Gson().toJson(mForgetPssword).getBytes(), 
						Urls.FORGET_PASSWORD, 
						IPCConstants.CONTENT_TYPE_JSON, 
						false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);
			}
		}
		
		if(httpRsp.getRspContentType().equalsIgnoreCase(IPCConstants.CONTENT_TYPE_JSON)){
			
			Log.d(TAG, "RSP_CONTENT_TYPE_JSON");
			// Parsed into RspResult; a failing result code shows its message, closes the progress
			// dialog and returns before any URL checks.
			RspResult mRspResult = new Gson().fromJson(new String(httpRsp.getRspData()), RspResult.class);
			
			if (!ErrorCodeHandler.isSuccess(mRspResult.getResult())) {
				Toast.makeText(this, 
						ErrorCodeHandler.getErrorMessage(mRspResult.getResult()), 
						Toast.LENGTH_SHORT).show();
				if (mProgressDialog.isShowing()) 
					mProgressDialog.dismiss();
				return;
			}
			
			// Login succeeded: the credentials are stored in encrypted form, the flags are set,
			// and the user moves to ActMain.
			if(httpRsp.getWhichUrl().indexOf(Urls.LOGIN) != -1){
				Log.d(TAG, "LOGIN");
				try {
					// If encryption throws, the plain user name is kept instead; finally writes
					// whichever value was set.
					encryptUserName = AESEncryptor.encrypt("YOUR_AES_KEY", 
							mETuserName.getText().toString());
				} catch (Exception e) {
					Log.d(TAG, "something wrong in encrypt username process");
					encryptUserName = mETuserName.getText().toString();
				} finally {
					PrefsUtil.setPrefs(IPCConstants.PREF_LOING_USER_NANE,
							           encryptUserName);
				}
				try {
					// If password encryption throws, an empty string is stored instead of the
					// password.
					encryptPassword = AESEncryptor.encrypt("YOUR_AES_KEY", 
							mETpassword.getText().toString());
				} catch (Exception e) {
					Log.d(TAG, "something wrong in encrypt password process");
					encryptPassword = "";
				} finally {
					PrefsUtil.setPrefs(IPCConstants.PREF_LOING_USER_PASSWORD,
							           encryptPassword);
				}

				PrefsUtil.setPrefs(IPCConstants.PREF_IS_LOGIN, IPCConstants.PREF_YES);
				PrefsUtil.setPrefs(IPCConstants.PREF_IS_EVER_GET_TOKE, IPCConstants.PREF_YES);
				
				Intent intent = new Intent();
				intent.setClass(this, ActMain.class);
				startActivity(intent);
				// Finishing removes the login screen, so Back from ActMain does not return here.
				finish();
			}
			// Re-authentication and forgot-password replies only show a done message and leave the
			// user on this screen.
			if(httpRsp.getWhichUrl().indexOf(Urls.AUTHENTICATE_AGAIN) != -1){
				Toast.makeText(this, getString(R.string.str_done), Toast.LENGTH_SHORT).show();
			}
			
			if(httpRsp.getWhichUrl().indexOf(Urls.FORGET_PASSWORD) != -1){
				Toast.makeText(this, getString(R.string.str_done), Toast.LENGTH_SHORT).show();
			}	
		}
		
		// Token replies also reach this point, so the progress dialog shown at login closes when
		// the token arrives, before the login reply.
		if (mProgressDialog.isShowing()) 
			mProgressDialog.dismiss();
	}

}
