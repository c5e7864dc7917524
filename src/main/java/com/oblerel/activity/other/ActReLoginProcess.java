/*
 * Rebuilds a server session from credentials saved in preferences, as a chain of three HTTP calls
 * run through a background service. onCreate clears the stored login flag and session id and
 * decrypts the saved user name and password, and onResume starts the token request. Every response
 * comes back through the shared HttpRspReceiver into onHttpResultReceive. That method uses the
 * content type and the URL that answered to pick the next request, so each step starts only after
 * the one before it succeeds. The launching intent is kept and handed back with the result.
 */
package com.oblerel.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.oblerel.data.tracker.AppLoginAccount;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.AESEncryptor;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.PrefsUtil;
import com.oblerel.utils.ServerUtil;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

/**
 * Re-login flow: fetch a token, log in with the stored credentials, then read the account details
 * and return them to the caller under "GCM_DATA" with RESULT_OK. A failed login or read returns
 * RESULT_CANCELED.
 */
public class ActReLoginProcess extends Activity implements IHttpResultReceiver {

	static final String TAG = "ReLoginProcess";

	// Handle receive http result
	private HttpRspReceiver mHttpRspReceiver;

	/**
	 * Rebuilt for each of the three requests, and each new intent replaces the one before it.
	 */
	private Intent mHttpIntent;

	private VolleyHttpReq mVolleyHttpReq;

	/**
	 * Both stay empty when the matching decrypt call throws, and the login request is then built
	 * with the empty value.
	 */
	private String userName = "";
	private String passWord = "";

	private AppLoginAccount mAppLoginAccount;

	private Intent mIntent;

	// Handle receive http result callback message
	protected final static int COMPLETE_GET_ITOKEN = 0;
	protected final static int GET_TOKE_FAILURE = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		// Initial login state to false
		PrefsUtil.setPrefs(IPCConstants.PREF_IS_EVER_GET_TOKE, IPCConstants.PREF_NO);
		// Initial session id
		PrefsUtil.setPrefs(IPCConstants.PREF_SESSION_ID, null);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		// Initial http rsp message hander
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		// The Handler binds to the looper of the thread running onCreate, which is the UI thread,
		// and the receiver hands each response to onHttpResultReceive.
		mHttpRspReceiver.setIHttpResultReceiverListener(this);

		Log.d(TAG,
				PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE));
		try {
			// Each credential is decrypted in its own try block, so a failure on the user name
			// does not stop the password from being read.
			userName = AESEncryptor.decrypt("YOUR_AES_KEY",
					PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			passWord = AESEncryptor.decrypt("YOUR_AES_KEY",
					PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_PASSWORD));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Kept so that the account data, or the cancel result, goes back in the same intent that
		// started this activity.
		mIntent = this.getIntent();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// onResume runs on every return to the foreground, not only after onCreate, so each resume
		// restarts the chain from the token request.
		mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_GET,
				new String(" ").getBytes(), Urls.READ_CSRF_TOKEN, null, false);
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq,
				mHttpRspReceiver);
		startService(mHttpIntent);
	}


	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {

		VolleyHttpRsp httpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);
		// Get Key: Get ConetntType: application/javascript
		if (httpRsp.getRspContentType().equalsIgnoreCase(IPCConstants.CONTENT_TYPE_JAVASCRIPT)) {
			PrefsUtil
					.setPrefs(
							IPCConstants.PREF_CSRF_TOKEN,
							ServerUtil.getToken(new String(httpRsp.getRspData())));
			mAppLoginAccount = new AppLoginAccount();
			mAppLoginAccount.setUserName(userName);
			mAppLoginAccount.setPassword(passWord);
			mAppLoginAccount.setDevice(IPCConstants.ANDROID_DEVICE);
			mAppLoginAccount.setVersion(Build.VERSION.RELEASE);

			mVolleyHttpReq = VolleyReqFactory.getHttpReq(
					IPCConstants.HTTP_POST,
					new Gson().toJson(mAppLoginAccount).getBytes(),
					Urls.LOGIN, IPCConstants.CONTENT_TYPE_JSON, false);
			mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq,
					mHttpRspReceiver);
			startService(mHttpIntent);
		}
		if (httpRsp.getRspContentType().equalsIgnoreCase(
				IPCConstants.CONTENT_TYPE_JSON)) {
			// Both the login response and the account-read response arrive as JSON, so the result
			// code decides success and the URL decides which step just finished.
			RspResult mRspResult = new Gson().fromJson(new String(httpRsp.getRspData()),
					RspResult.class);
			// A failed result ends the activity with RESULT_CANCELED.
			if (ErrorCodeHandler.isSuccess(mRspResult.getResult())) {
				// URLs are matched by substring, so a response URL that has extra text around
				// Urls.LOGIN still counts.
				if (httpRsp.getWhichUrl().indexOf(Urls.LOGIN) != -1) {
					// The flag cleared in onCreate is set to yes only once the login succeeds.
					PrefsUtil.setPrefs(IPCConstants.PREF_IS_EVER_GET_TOKE, IPCConstants.PREF_YES);
					// Read account details
					mVolleyHttpReq = VolleyReqFactory.getHttpReq(
							IPCConstants.HTTP_POST,
							" ".getBytes(),
							Urls.READ_ACCOUNT_DETAILED,
							IPCConstants.CONTENT_TYPE_JSON, false);
					mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
							mVolleyHttpReq, mHttpRspReceiver);
					startService(mHttpIntent);
				}
				if (httpRsp.getWhichUrl().indexOf(
						Urls.READ_ACCOUNT_DETAILED) != -1) {
					Bundle bundle = new Bundle();
					// The raw JSON body of the account read is passed on without parsing.
					bundle.putString(IPCConstants.GCM_DATA, new String(httpRsp.getRspData()));
					mIntent.putExtras(bundle);
					// Success
					setResult(RESULT_OK, mIntent);
					finish();
				}
			} else {
				// A failed result from either step cancels the activity, with no toast and no
				// retry.
				setResult(RESULT_CANCELED, mIntent);
				finish();
			}
		}
	}
}
