/*
 * Runs the main tabbed screen for a logged-in member: it sends the user to the login screen when
 * the login preference is not "yes", fills a side drawer with member details the user can edit,
 * hosts two tabs, and keeps this device's GCM registration id bound to the member on the server.
 * Every server call is built with VolleyReqFactory, wrapped by HttpIntentFactory into a service
 * intent that carries mHttpRspReceiver, and answered in onHttpResultReceive, which branches on the
 * response's URL. Member details are cached under the logged-in user name, and a cached response
 * is replayed through the same receiver as a server reply. Logout is a chain: DEVICE_UNBIND, then
 * LOG_OUT, then the login screen.
 */
package com.oblerel.mobiletrackerclient;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.oblerel.activity.main.ActTrackerManage;
import com.oblerel.activity.other.ActLogin;
import com.oblerel.activity.other.ActNotification;
import com.oblerel.activity.other.ActPhoneNumberEdit;
import com.oblerel.data.tracker.DeviceToken;
import com.oblerel.data.tracker.RspDetailedMemberInfo;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.data.tracker.UpdateBriefMemberInfo;
import com.oblerel.data.tracker.UpdateMemberEmail;
import com.oblerel.data.tracker.UpdateMemberPassword;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.utils.DataCacheFactory;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.PhoneUtil;
import com.oblerel.utils.PrefsUtil;
import com.oblerel.utils.RegExpressTable;
import com.oblerel.utils.UIcomponetFactory;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;
import com.navdrawer.SimpleSideDrawer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActMain extends TabActivity implements IHttpResultReceiver {
	protected Intent mHttpIntent;
	private final String TAG = "ActMain";
	private ImageButton mImgBtnUpdate;
	private ImageButton mImgBtnLogout, mBtnMemInfo, mImgBtnNotification;
	private TextView mTVuserID, mTVrealName, mTVbirthday, mTVnickName,
			mTVemail, mTVpassword, mTVphoneNum, mTVaddress, mTVappVersion;
	private TabHost mTabHost = null;
	private String mPhoneNum = "";
	private EditText mETcontent, mEToldPwd, mETnewPwd;
	private static final int REQ_CODE_COUNTRYCODE = 1;
	protected VolleyHttpReq mVolleyHttpReq;
	private HttpRspReceiver mHttpRspReceiver;
	private static final int FINISH_READ_ACCOUNT_DETAILED = 1;
	private Gson mGson;
	public ProgressDialog mProgressDialog = null;
	private RspDetailedMemberInfo mDetailedMemberInfo;
	protected UpdateMemberEmail mUpdateMemberEmail;
	private DeviceToken mDeviceToken;
	private static final int EDIT_NICKNAME = 1;
	private static final int EDIT_EMAIL = 2;
	private static final int EDIT_ADDRESS = 3;
	private SimpleSideDrawer mNav;
	private UpdateBriefMemberInfo mUpdateBriefMemberInfo;
	private String mCurrentGCMID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mGson = new Gson();

		// finish() only schedules the close, so the view setup below still runs; the requests at
		// the end of onCreate are guarded by the same login check.
		if (!PrefsUtil.readPrefs(IPCConstants.PREF_IS_LOGIN).toString().equalsIgnoreCase(IPCConstants.PREF_YES)) {
			Log.d(TAG, "Not Login");
			Intent loginIntent = new Intent();
			loginIntent.setClass(ActMain.this, ActLogin.class);
			ActMain.this.startActivity(loginIntent);
			finish();
		} else {
			Log.d(TAG, "YES Login");
		}
		mProgressDialog = UIcomponetFactory.getProgressDialog(ActMain.this);

		// GCM broadcast
		registerReceiver(mGCMdataReceiver, new IntentFilter(IPCConstants.INTENT_ACTION_GCM),
				getPackageName() + ".permission.C2D_MESSAGE", null);

		// Side drawer
		mNav = new SimpleSideDrawer(this);
		// The member detail views live in the drawer's behind layout, so they are looked up
		// through mNav rather than the activity.
		mNav.setLeftBehindContentView(R.layout.activity_behind_simple);

		// App Version
		mTVappVersion = (TextView) mNav.findViewById(R.id.app_ver);
		PackageManager manager = MobileTrackerClient.getInstance().getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(MobileTrackerClient.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mTVappVersion.setText(String.valueOf(info.versionName));

		// Member Detail Info
		mTVuserID = (TextView) mNav.findViewById(R.id.textViewID1);
		mTVrealName = (TextView) mNav.findViewById(R.id.textViewRealName1);
		mTVbirthday = (TextView) mNav.findViewById(R.id.textViewBirthday1);
		mTVnickName = (TextView) mNav.findViewById(R.id.textViewNickname1);
		mTVemail = (TextView) mNav.findViewById(R.id.textViewEmail1);
		mTVphoneNum = (TextView) mNav.findViewById(R.id.textViewPhone1);
		mTVaddress = (TextView) mNav.findViewById(R.id.textViewAddress1);
		mTVpassword = (TextView) mNav.findViewById(R.id.textViewPwd1);

		// ActMain view
		mImgBtnUpdate = (ImageButton) findViewById(R.id.buttonUpdate);
		mImgBtnLogout = (ImageButton) findViewById(R.id.imgBtnLogout);
		mBtnMemInfo = (ImageButton) findViewById(R.id.imageButtonMemInfo);
		mImgBtnNotification = (ImageButton) findViewById(R.id.imgBtnNotify);
		// The update button stays hidden until the user edits the nickname, address or phone
		// number. onActivityResult and onShowDialogEdit show it, and a successful
		// UPDATE_ACCOUNT_INFO hides it again.
		mImgBtnUpdate.setVisibility(View.INVISIBLE);
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		// This receiver goes into every service intent below, and its listener is this activity,
		// so each response ends in onHttpResultReceive.
		mHttpRspReceiver.setIHttpResultReceiverListener(this);

		mTVnickName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "mTVnickName");
				onShowDialogEdit(getString(R.string.str_nickname),
						mTVnickName.getText().toString(), EDIT_NICKNAME);
			}
		});

		mTVemail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onShowDialogEdit(getString(R.string.str_email),
						mTVemail.getText().toString(), EDIT_EMAIL);
			}
		});

		// The editor gets mPhoneNum, the saved number, not the text on screen. Its reply comes
		// back in onActivityResult under REQ_CODE_COUNTRYCODE.
		mTVphoneNum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString(IPCConstants.PHONE_NUM, mPhoneNum);
				bundle.putInt(IPCConstants.PHONE_TYPE, 0);
				intent.putExtras(bundle);
				intent.setClass(ActMain.this, ActPhoneNumberEdit.class);
				startActivityForResult(intent, REQ_CODE_COUNTRYCODE);
			}
		});

		mTVaddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onShowDialogEdit(getString(R.string.str_address),
						mTVaddress.getText().toString(), EDIT_ADDRESS);
			}
		});

		mTVpassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onShowDialogEditPwd();
			}
		});

		mImgBtnUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "mImgBtnUpdate");
				mProgressDialog.show();
				// Kept in a field because the UPDATE_ACCOUNT_INFO branch of onHttpResultReceive
				// copies these values into mDetailedMemberInfo and the cache once the server
				// accepts them.
				mUpdateBriefMemberInfo = new UpdateBriefMemberInfo();
				mUpdateBriefMemberInfo.setUserName(mTVuserID.getText().toString());
				mUpdateBriefMemberInfo.setNickname(mTVnickName.getText().toString());
				// The displayed number is converted with PhoneUtil.getPhoneNum before sending, and
				// the success handler formats it back with getEntirePhoneNum.
				mUpdateBriefMemberInfo.setPhoneNumber(PhoneUtil.getPhoneNum(mTVphoneNum.getText().toString()));
				mUpdateBriefMemberInfo.setAddress(mTVaddress.getText().toString());

				mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
						new Gson().toJson(mUpdateBriefMemberInfo).getBytes(),
						Urls.UPDATE_ACCOUNT_INFO, IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);
				// mPhoneNum is the number last loaded from the server or saved to it, not the text
				// just edited into mTVphoneNum.
				MobileTrackerClient.gMemberPhone = mPhoneNum;
			}
		});
		mImgBtnUpdate.setVisibility(View.GONE);

		mImgBtnLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quitMenu();
			}
		});

		mBtnMemInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mNav.toggleLeftDrawer();
			}
		});

		mImgBtnNotification.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the flag makes onResume and the GCM receiver show the plain icon until
				// a new notification sets it again.
				PrefsUtil.setPrefs(IPCConstants.PREF_IS_NOTIFY_NEW, IPCConstants.PREF_NO);
				NotificationManager mNotificationManager = (NotificationManager) 
				        getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancelAll();
				Intent intent = new Intent();
				intent.setClass(ActMain.this, ActNotification.class);
				startActivity(intent);
			}
		});
		// ActMain view end

		// Tabs
		mTabHost = getTabHost();
		// Both tabs start the same activity class; only the TAB_NAME extra passed by setupTab
		// tells them apart.
		mTabHost.clearAllTabs();
		setupTab(ActTrackerManage.class, "maintab2", getString(R.string.tab_trackermanage), R.drawable.trackers_f, IPCConstants.TAB_TRACKER_MANANGEMENT);
		setupTab(ActTrackerManage.class, "maintab4", getString(R.string.tab_historicalrecord), R.drawable.records_f, IPCConstants.TAB_TRACKER_HISTORY);

		// Make sure the device has the proper dependencies.
		try {
			// Failures of these GCM checks are only logged, so the screen still opens on devices
			// or builds that cannot use GCM.
			GCMRegistrar.checkDevice(this);
		} catch (UnsupportedOperationException e) {
			Log.d(TAG, e.toString());
		}
		// Make sure the manifest was properly set.
		try {
			GCMRegistrar.checkManifest(this);
		} catch (IllegalStateException e) {
			Log.d(TAG, e.toString());
		}
		// Get GCM registration id
		Log.d(TAG, "before:" + mCurrentGCMID);
		// GCMRegistrar returns an empty string when the device has no registration id yet.
		mCurrentGCMID = GCMRegistrar.getRegistrationId(this);
		Log.d(TAG, "after:" + mCurrentGCMID);

		if (mCurrentGCMID.isEmpty()) {
			// Registration finishes later. The new id arrives as an INTENT_ACTION_GCM broadcast,
			// and mGCMdataReceiver binds it.
			GCMRegistrar.register(this, IPCConstants.SENDER_ID);
		} else {
			Log.d(TAG, "Already registered");
		}
		if (PrefsUtil.readPrefs(IPCConstants.PREF_IS_LOGIN).toString().equalsIgnoreCase(IPCConstants.PREF_YES)) {
			// Bind and unbind both build the token with the same first argument and the current
			// registration id. An id still being registered is bound when it arrives.
			if (!mCurrentGCMID.isEmpty()) {
				mDeviceToken = new DeviceToken(IPCConstants.ANDROID_DEVICE, mCurrentGCMID);
				Log.d(TAG, "bind:" + PrefsUtil.readPrefs(IPCConstants.PREF_IS_TOKEN_BIND));
				mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
						new Gson().toJson(mDeviceToken).getBytes(), Urls.DEVICE_BIND,
						IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);
			}

			// Read user detail data
			VolleyHttpRsp volleyHttpRspFromCache = DataCacheFactory.getUserCache().get(PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE));

			// On a cache hit, the stored response is sent through mHttpRspReceiver with result
			// code 0, so onHttpResultReceive fills the drawer exactly as for a server reply. On a
			// miss, the details are fetched and cached there.
			if (volleyHttpRspFromCache != null) {
				Bundle bundle = new Bundle();
				bundle.putParcelable(IPCConstants.HTTP_RSP, volleyHttpRspFromCache);
				mHttpRspReceiver.send(0, bundle);
			} else {
				// The request body is a single space; the server works out the member from the
				// request itself.
				mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, " ".getBytes(),
						Urls.READ_ACCOUNT_DETAILED, IPCConstants.CONTENT_TYPE_JSON, true);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isReturn = true;

		// Only the first key-down of Back is consumed. It opens the home screen, so this activity
		// goes to the background instead of finishing. Repeats, the key-up and all other keys take
		// the default path.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			Intent intentHome = new Intent(Intent.ACTION_MAIN);
			intentHome.addCategory(Intent.CATEGORY_HOME);

			intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intentHome);
		} else {
			isReturn = super.dispatchKeyEvent(event);
		}

		return isReturn;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "OnStop");
		// Only onHttpResultReceive dismisses the dialog otherwise, so a request still pending when
		// the screen is left would keep it up.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Reflects the new-notification flag, which the notification button clears.
		if (PrefsUtil.readPrefs(IPCConstants.PREF_IS_NOTIFY_NEW).equalsIgnoreCase(IPCConstants.PREF_YES)) {
			mImgBtnNotification.setImageResource(R.drawable.message_new);
		} else {
			mImgBtnNotification.setImageResource(R.drawable.message);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");

		// The receiver field is set when the object is built and registered in onCreate, so this
		// check always passes once onCreate has run.
		if (mGCMdataReceiver != null) {
			unregisterReceiver(mGCMdataReceiver);
		}
	}

	// unregister from GCM server
	private void unregisterGCMServer() {
		// Drops this device's GCM registration locally; the logout flow instead unbinds the token
		// on the app server.
		GCMRegistrar.unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the phone request changes anything. The number is shown at once
		// and the update button appears, but mPhoneNum changes only after UPDATE_ACCOUNT_INFO
		// succeeds.
		if (resultCode == RESULT_OK) {
			Log.d(TAG, "onActivityResult RESULT_OK ");
			if (requestCode == REQ_CODE_COUNTRYCODE) {
				String conuntryCode = data.getStringExtra(IPCConstants.COUNTRY_CODE);
				String localNum = data.getStringExtra(IPCConstants.LOCAL_NUMBER);
				mTVphoneNum.setText(PhoneUtil.getEntirePhoneNum(conuntryCode, localNum));
				mImgBtnUpdate.setVisibility(View.VISIBLE);
			}
		}
		if (resultCode == RESULT_CANCELED) {
			Log.d(TAG, "onActivityResult RESULT_CANCELED ");
		}
	}

	/**
	 * Handles two kinds of broadcast. A new registration id from the GCM server is stored and
	 * bound to the member. A message from the app server only refreshes the notification icon from
	 * the flag.
	 */
	private BroadcastReceiver mGCMdataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// getInt returns 0 for a missing key, so a broadcast without a source extra matches
			// neither branch unless one of the constants is 0.
			if (bundle.getInt(IPCConstants.GCM_DATA_FROM_WHERE) == IPCConstants.GCM_DATA_FROM_GCM_SERVER) {
				if (bundle.getInt(IPCConstants.GCM_DATA_CONTENT) == IPCConstants.GCM_DEVICE_TOKE_FROM_REGISTED) {
					mCurrentGCMID = bundle.getString(IPCConstants.DEVICE_TOKEN);
					mDeviceToken = new DeviceToken(IPCConstants.ANDROID_DEVICE, mCurrentGCMID);
					mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
							new Gson().toJson(mDeviceToken).getBytes(),
							Urls.DEVICE_BIND, IPCConstants.CONTENT_TYPE_JSON, false);
					mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
					startService(mHttpIntent);
				}
			}
			if (bundle.getInt(IPCConstants.GCM_DATA_FROM_WHERE) == IPCConstants.GCM_DATA_FROM_OUR_SERVER) {
				if (PrefsUtil.readPrefs(IPCConstants.PREF_IS_NOTIFY_NEW).equalsIgnoreCase(IPCConstants.PREF_YES)) {
					mImgBtnNotification.setImageResource(R.drawable.message_new);
				} else {
					mImgBtnNotification.setImageResource(R.drawable.message);
				}
			}
		}
	};

	// Dynamic add Tabs
	private void setupTab(Class<?> ccls, String name, String label, Integer iconId, String TabTag) {
		// The TabTag extra lets one activity class serve several tabs, each with its own custom
		// indicator view.
		Intent intent = new Intent().setClass(this, ccls);
		intent.putExtra(IPCConstants.TAB_NAME, TabTag);
		View tab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
		ImageView image = (ImageView) tab.findViewById(R.id.icon);
		TextView text = (TextView) tab.findViewById(R.id.text);

		// A null iconId leaves the layout's default image in place.
		if (iconId != null) {
			image.setImageResource(iconId);
		}
		text.setText(label);
		mTabHost.addTab(mTabHost.newTabSpec(name).setIndicator(tab).setContent(intent));
	}

	// quit
	private void quitMenu() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.str_logout)
				.setMessage(R.string.str_exit_msg)
				.setIcon(android.R.drawable.ic_menu_info_details)

				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The progress dialog stays up through the unbind and log-out requests.
						// The LOG_OUT branch of onHttpResultReceive dismisses it and opens the
						// login screen.
						mProgressDialog.show();
						mDeviceToken = new DeviceToken(IPCConstants.ANDROID_DEVICE, mCurrentGCMID);
						mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
								new Gson().toJson(mDeviceToken).getBytes(), Urls.DEVICE_UNBIND,
								IPCConstants.CONTENT_TYPE_JSON, false);
						mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
						startService(mHttpIntent);
						// The login flag is cleared at once, before the server answers, so a
						// restart after this point lands on the login screen.
						PrefsUtil.setPrefs(IPCConstants.PREF_IS_LOGIN, IPCConstants.PREF_NO);
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
	}

	/**
	 * One customedit layout serves three fields, and the confirm action is chosen by type.
	 * mETcontent is reassigned on every call, so listeners read the field of the dialog opened
	 * last.
	 */
	private void onShowDialogEdit(String itemName, String itemContent, int type) {
		final LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		final View alertEditView = mLayoutInflater.inflate(R.layout.customedit, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(itemName);
		builder.setView(alertEditView);
		mETcontent = (EditText) alertEditView.findViewById(R.id.editTextContent);
		mETcontent.setText(itemContent);
		Button btnConfirm = (Button) alertEditView.findViewById(R.id.btnConfirm);
		final AlertDialog dialog = builder.create();

		if (type == EDIT_NICKNAME) {
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// find() rejects the text if the special-character pattern occurs anywhere in
					// it, not only if the whole text matches.
					Pattern pattern = Pattern.compile(RegExpressTable.RE_SPECAIL_CHAR);
					Matcher matcher = pattern.matcher(mETcontent.getText().toString());
					if (matcher.find()) {
						Toast.makeText(ActMain.this,
								getString(R.string.str_formatwarning),
								Toast.LENGTH_SHORT).show();
					} else {
						mTVnickName.setText(mETcontent.getText().toString());
						dialog.dismiss();
					}
				}
			});
			dialog.show();
			// The update button is shown as the dialog opens, before anything is confirmed.
			mImgBtnUpdate.setVisibility(View.VISIBLE);
		}
		if (type == EDIT_ADDRESS) {
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Pattern pattern = Pattern.compile(RegExpressTable.RE_SPECAIL_CHAR);
					Matcher matcher = pattern.matcher(mETcontent.getText().toString());
					if (matcher.find()) {
						Toast.makeText(ActMain.this,
								getString(R.string.str_formatwarning),
								Toast.LENGTH_SHORT).show();
					} else {
						mTVaddress.setText(mETcontent.getText().toString());
						dialog.dismiss();
					}
				}
			});
			dialog.show();
			mImgBtnUpdate.setVisibility(View.VISIBLE);
		}
		if (type == EDIT_EMAIL) {
			final int updateVisibility = mImgBtnUpdate.getVisibility();
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Matches the email format
					if (!Patterns.EMAIL_ADDRESS.matcher(mETcontent.getText()).matches()) {
						Toast.makeText(ActMain.this, getString(R.string.str_error_email),
								Toast.LENGTH_SHORT).show();
					} else {
						// Unlike the other fields, email is sent straight away. mUpdateMemberEmail
						// is kept because the UPDATE_ACCCOUNT_EMAIL success branch reads its email
						// back.
						mUpdateMemberEmail = new UpdateMemberEmail(mTVuserID.getText().toString(),
								mETcontent.getText().toString());
						mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
								mGson.toJson(mUpdateMemberEmail).getBytes(),
								Urls.UPDATE_ACCCOUNT_EMAIL, IPCConstants.CONTENT_TYPE_JSON, false);
						mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
						startService(mHttpIntent);
						// The view changes at once, while mDetailedMemberInfo and the cache change
						// only when the server confirms.
						mTVemail.setText(mETcontent.getText().toString());
						dialog.dismiss();
						// Email needs no separate update, so the button goes back to how it was
						// before this dialog, still shown for pending nickname, address or phone edits.
						mImgBtnUpdate.setVisibility(updateVisibility);
					}
				}
			});
			dialog.show();
			mImgBtnUpdate.setVisibility(View.VISIBLE);
		}
	}

	private void onShowDialogEditPwd() {
		final LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		final View alertEditView = mLayoutInflater.inflate(
				R.layout.updatepwd, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setView(alertEditView);
		mEToldPwd = (EditText) alertEditView.findViewById(R.id.editTextOld);
		mETnewPwd = (EditText) alertEditView.findViewById(R.id.editTextNew);
		final AlertDialog dialog = builder.create();
		dialog.show();

		Button btnConfirm = (Button) alertEditView.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both the old and new passwords must match RE_PASSWORD as whole strings. Each
				// check returns early with a toast and leaves the dialog open for correction.
				if (!mEToldPwd.getText().toString()
						.matches(RegExpressTable.RE_PASSWORD)) {
					Toast.makeText(
							ActMain.this,
							getString(R.string.str_password)
									+ ": "
									+ getString(R.string.str_error_atleast),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!mETnewPwd.getText().toString().matches(RegExpressTable.RE_PASSWORD)) {
					Toast.makeText(
							ActMain.this,
							getString(R.string.str_password) + ": "
									+ getString(R.string.str_error_atleast),
							Toast.LENGTH_SHORT).show();
					return;
				}

				UpdateMemberPassword updateMemberPassword = new UpdateMemberPassword(
						mEToldPwd.getText().toString(), mETnewPwd.getText().toString());
				// No progress dialog is shown here, and onHttpResultReceive has no branch for this
				// URL, so only a failure produces visible feedback.
				mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
						new Gson().toJson(updateMemberPassword).getBytes(),
						Urls.UPDATE_ACCCOUNT_PASSWORD, IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);
				dialog.dismiss();
			}
		});
	}

	// Shows the detailed member info
	private Handler mUiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first and has no handler of its own, so the work below is the
			// only effect.
			super.dispatchMessage(msg);
			if (msg.what == FINISH_READ_ACCOUNT_DETAILED) {
				mTVuserID.setText(mDetailedMemberInfo.getUserName());
				mTVrealName.setText(mDetailedMemberInfo.getRealName());
				mTVbirthday.setText(mDetailedMemberInfo.getBirthday());
				mTVnickName.setText(mDetailedMemberInfo.getNickname());
				mTVemail.setText(mDetailedMemberInfo.getEmail());
				mTVphoneNum.setText(PhoneUtil.getEntirePhoneNum(mDetailedMemberInfo.getPhoneNumber()));
				// The formatted number is also kept in mPhoneNum and the app-wide gMemberPhone. It
				// stays the saved value that the phone editor starts from.
				mPhoneNum = PhoneUtil.getEntirePhoneNum(mDetailedMemberInfo.getPhoneNumber());
				mTVaddress.setText(mDetailedMemberInfo.getAddress());

				MobileTrackerClient.gMemberPhone = mPhoneNum;
			}
		};
	};

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		VolleyHttpRsp volleyhttpRspFormServer = null;
		volleyhttpRspFormServer = resultData.getParcelable(IPCConstants.HTTP_RSP);
		// Every response dismisses the dialog, including bind requests that never showed it.
		mProgressDialog.dismiss();
		// Check error code
		RspResult mRspResult = new Gson().fromJson(new String(volleyhttpRspFormServer.getRspData()),
						RspResult.class);
		if (!ErrorCodeHandler.isSuccess(mRspResult.getResult())) {
			Toast.makeText(this,
					ErrorCodeHandler.getErrorMessage(mRspResult.getResult()),
					Toast.LENGTH_SHORT).show();
		} else {
			// Branches compare URLs ignoring case, and each response matches at most one of them.
			if (volleyhttpRspFormServer.getWhichUrl().equalsIgnoreCase(Urls.READ_ACCOUNT_DETAILED)) {
				Log.d(TAG, "READ_ACCOUNT_DETAILED");
				mDetailedMemberInfo = new Gson().fromJson(
						new String(volleyhttpRspFormServer.getRspData()), RspDetailedMemberInfo.class);
				// The whole response is cached under the login user name, so the next onCreate
				// replays it instead of asking the server. A replayed response also passes here
				// and is stored again under the same key.
				DataCacheFactory
						.getUserCache()
						.put(PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE),
								volleyhttpRspFormServer);
				mUiHandler.sendEmptyMessage(FINISH_READ_ACCOUNT_DETAILED);
			}
			if (volleyhttpRspFormServer.getWhichUrl().equalsIgnoreCase(Urls.DEVICE_BIND)) {
				Log.d(TAG, "DEVICE_BIND");
				// Records that the token is bound; onCreate logs this flag before binding again.
				PrefsUtil.setPrefs(IPCConstants.PREF_IS_TOKEN_BIND, IPCConstants.PREF_YES);
			}
			if (volleyhttpRspFormServer.getWhichUrl().equalsIgnoreCase(Urls.DEVICE_UNBIND)) {
				Log.d(TAG, "DEVICE_UNBIND");
				// Second step of logout: the session is closed only after the token is unbound,
				// again with a single-space body.
				mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_GET, " ".getBytes(),
						Urls.LOG_OUT, IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);
			}
			if (volleyhttpRspFormServer.getWhichUrl().equalsIgnoreCase(Urls.LOG_OUT)) {
				Log.d(TAG, "LOG_OUT");
				// Also cleared here because the login screen starts on this response.
				PrefsUtil.setPrefs(IPCConstants.PREF_IS_LOGIN, IPCConstants.PREF_NO);
				NotificationManager mNotificationManager = (NotificationManager) 
				        MobileTrackerClient.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancelAll();
				mProgressDialog.dismiss();
				Intent loginIntent = new Intent();
				loginIntent.setClass(ActMain.this, ActLogin.class);
				ActMain.this.startActivity(loginIntent);
				finish();
			}
			if (volleyhttpRspFormServer.getWhichUrl().equalsIgnoreCase(Urls.UPDATE_ACCCOUNT_EMAIL)) {
				Log.d(TAG, "UPDATE_ACCCOUNT_EMAIL");
				// The cached response's bytes are replaced with the updated member JSON, so the
				// next replay shows the new email without a server read.
				mDetailedMemberInfo.setEmail(mUpdateMemberEmail.getEmail());
				VolleyHttpRsp volleyHttpRspFormCache = DataCacheFactory
						.getUserCache().get(PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE));
				if (volleyHttpRspFormCache != null) {
					volleyHttpRspFormCache.setRspData(mGson.toJson(mDetailedMemberInfo).getBytes());
				}
				Toast.makeText(this, getString(R.string.str_updatesuccess),
						Toast.LENGTH_SHORT).show();
			}
			if (volleyhttpRspFormServer.getWhichUrl().equalsIgnoreCase(Urls.UPDATE_ACCOUNT_INFO)) {
				Log.d(TAG, "UPDATE_ACCOUNT_INFO");
				mImgBtnUpdate.setVisibility(View.INVISIBLE);
				Toast.makeText(this, getString(R.string.str_updatesuccess),
						Toast.LENGTH_SHORT).show();
				// The cache is updated the same way for the brief fields. The phone number is
				// stored as sent and formatted with the same getEntirePhoneNum call used when
				// loading, so a replay shows the same text.
				mDetailedMemberInfo.setNickname(mUpdateBriefMemberInfo.getNickname());
				mDetailedMemberInfo.setAddress(mUpdateBriefMemberInfo.getAddress());
				mDetailedMemberInfo.setPhoneNumber(mUpdateBriefMemberInfo.getPhoneNumber());
				mPhoneNum = PhoneUtil.getEntirePhoneNum(mUpdateBriefMemberInfo.getPhoneNumber());
				MobileTrackerClient.gMemberPhone = mPhoneNum;
				VolleyHttpRsp volleyHttpRspFormCache = DataCacheFactory
						.getUserCache().get(PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE));
				if (volleyHttpRspFormCache != null) {
					volleyHttpRspFormCache.setRspData(mGson.toJson(mDetailedMemberInfo).getBytes());
				}
			}
		}
	}
}
