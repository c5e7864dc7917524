/*
 * Registers a new tracker in two server steps. The Register button validates the form, then posts
 * the serial number and password to the read-model URL. When that succeeds, onHttpResultReceive
 * copies the form into the preset NewCreateTrackerDevice and posts it to the add URL. Success
 * there ends the activity with RESULT_OK. Country code and time zone come from two picker
 * activities, and validation depends on the values they leave in mCountryCode and the time zone
 * title.
 */
package com.oblerel.activity.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblerel.data.tracker.CustomizedData;
import com.oblerel.data.tracker.NewCreateTrackerDevice;
import com.oblerel.data.tracker.PhoneNumber;
import com.oblerel.data.tracker.ReadTrackerModel;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

public class ActNewRegisterTracker extends Activity implements IHttpResultReceiver
{
	private final String TAG = "ActNewRegisterTracker";
	private ImageButton mImgBtnRegister = null;
	private EditText mETserialNum = null;
	private EditText mETpassword = null;
	private EditText mETname = null;
	private EditText mETnickname = null;
	private EditText mETtrackerPhone = null;
	private Spinner mSpContentIndex = null;
	private TextView mTVcountryCodeTitle = null;
	private TextView mTVtimezoneTitle = null;
	private ImageButton mImgBtnCountryCode = null;
	private ImageButton mImgBtnTimeZone = null;
	/**
	 * Both requests report back through this one receiver, so onHttpResultReceive tells them apart
	 * by getWhichUrl.
	 */
	private HttpRspReceiver mHttpRspReceiver;
	private VolleyHttpReq mVolleyHttpReq;
	private Intent mHttpIntent;
	private ProgressDialog mProgressDialog;
	/**
	 * Built with fixed defaults in onCreate and filled with form values only after the read-model
	 * request succeeds.
	 */
	private NewCreateTrackerDevice mNewCreateTrackerDevice;

	/**
	 * Starts empty, so validation rejects the form until the country picker returns RESULT_OK.
	 */
	private String mCountryCode = "";
	/**
	 * These request codes route picker results to the right branch of onActivityResult.
	 */
	private final int REQ_CODE_COUNTRYCODE = 1;
	private final int REQ_CODE_TIMEZONECODE = 2;
	/**
	 * Only logged and displayed; the add request reads the time zone from mTVtimezoneTitle
	 * instead.
	 */
	private String mTimeZone;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_tracker);

		// The Handler is created on the thread running onCreate, so HTTP results are delivered to
		// this activity on the main thread.
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		mHttpRspReceiver.setIHttpResultReceiverListener(this);

		mETserialNum = (EditText) findViewById(R.id.eTRegInfo1);
		mETpassword = (EditText) findViewById(R.id.eTRegInfo4);
		mETname = (EditText) findViewById(R.id.eTRegInfo2);
		mETnickname = (EditText) findViewById(R.id.eTRegInfo3);
		mETtrackerPhone = (EditText) findViewById(R.id.eTRegInfo5);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.str_setting));

		// default settings for the new device
		mNewCreateTrackerDevice = new NewCreateTrackerDevice();
		// onHttpResultReceive never overwrites these fields, so they are sent unchanged in the add
		// request, for example an enabled active period from 0 to 24.
		mNewCreateTrackerDevice.activePeriod.isEnabled = true;
		mNewCreateTrackerDevice.activePeriod.on = 0;
		mNewCreateTrackerDevice.activePeriod.off = 24;
		mNewCreateTrackerDevice.batteryLevelThreshold = 50;
		mNewCreateTrackerDevice.trackingMode.mode = 2;
		mNewCreateTrackerDevice.trackingMode.data = new CustomizedData();
		mNewCreateTrackerDevice.trackingMode.data.distance = 100;
		mNewCreateTrackerDevice.trackingMode.data.reportInterval = 2;
		
		mTVcountryCodeTitle = (TextView) findViewById(R.id.textViewInfo6);
		mTVtimezoneTitle = (TextView) findViewById(R.id.textViewInfoTimezone);

		mSpContentIndex = (Spinner) findViewById(R.id.spinnerType);
		// The adapter builds a new row on every getView call and ignores convertView. getItem
		// returns null and getItemId returns 0, so callers must use the selected position.
		BaseAdapter lAdapter = new BaseAdapter()
		{
			private int[] mType = { R.string.str_type_person,
					R.string.str_type_pet, R.string.str_type_vehicle,
					R.string.str_type_else };

			@Override
			public android.view.View getView(int position,
					android.view.View convertView, android.view.ViewGroup parent)
			{
				LinearLayout linear = new LinearLayout(
						ActNewRegisterTracker.this);
				linear.setOrientation(LinearLayout.HORIZONTAL);

				TextView textView = new TextView(ActNewRegisterTracker.this);
				// Position runs from 0 to 3 and indexes mType directly.
				textView.setText(getString(mType[position]));
				textView.setTextSize(25.f);

				linear.addView(textView);

				return linear;

			}

			@Override
			public long getItemId(int index)
			{
				return 0;
			}

			@Override
			public Object getItem(int position)
			{
				return null;
			}

			@Override
			public int getCount()
			{
				return mType.length;
			}
		};
		mSpContentIndex.setAdapter(lAdapter);
		// Position 0 is the person entry, which becomes type 1 in the add request.
		mSpContentIndex.setSelection(0);

		mImgBtnCountryCode = (ImageButton) findViewById(R.id.imgBtnCountry);
		mImgBtnCountryCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(ActNewRegisterTracker.this,
						ActCountryCodeSearch.class);
				startActivityForResult(intent, REQ_CODE_COUNTRYCODE);
			}
		});

		mImgBtnTimeZone = (ImageButton) findViewById(R.id.imgBtnTimeZone);
		mImgBtnTimeZone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(ActNewRegisterTracker.this,
						ActTimeZoneListSearch.class);
				startActivityForResult(intent, REQ_CODE_TIMEZONECODE);
			}
		});

		mImgBtnRegister = (ImageButton) findViewById(R.id.btnRegister);
		mImgBtnRegister.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is shown before validation, so the failure branch must dismiss it
				// again.
				mProgressDialog.show();
				if (!checkTrackerInfoFormat())
				{
					if (mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}
				} else
				{
					// The first request carries only the serial number and password; the device is
					// created only if the server accepts these.
					ReadTrackerModel mReadTrackerModel = new ReadTrackerModel();
					mReadTrackerModel.serialNo = mETserialNum.getText()
							.toString();
					mReadTrackerModel.password = mETpassword.getText()
							.toString();
					mVolleyHttpReq = VolleyReqFactory
							.getHttpReq(
									IPCConstants.HTTP_POST,
									new Gson().toJson(mReadTrackerModel)
											.getBytes(),
									Urls.READ_TRACKER_MODEL,
									IPCConstants.CONTENT_TYPE_JSON, false);
					mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
							mVolleyHttpReq, mHttpRspReceiver);
					// The response comes back to onHttpResultReceive with whichUrl equal to
					// READ_TRACKER_MODEL.
					startService(mHttpIntent);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previous country code or time zone untouched.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case REQ_CODE_COUNTRYCODE:
					Bundle bundle = data.getExtras();
					mCountryCode = bundle.getString(IPCConstants.COUNTRY_CODE);
					mTVcountryCodeTitle.setText(bundle
							.getString(IPCConstants.CITY_AND_COUNTRY_CODE));
					break;
				case REQ_CODE_TIMEZONECODE:
					// Reuses the bundle variable declared in the first case, since all cases of a
					// switch share one scope.
					bundle = data.getExtras();
					mTimeZone = bundle.getString(IPCConstants.TIMEZONE);
					Log.d(TAG, mTimeZone);
					mTVtimezoneTitle.setText(mTimeZone);
					break;
				default:
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Fields are checked in a fixed order, and only the first failure shows a toast. If both
	 * serial number and password are empty, only the serial number message appears. The real name
	 * field is never checked, so it may be sent empty.
	 */
	private boolean checkTrackerInfoFormat()
	{
		if (mETserialNum.getText().toString().length() == 0)
		{
			Toast.makeText(
					this,
					(getString(R.string.str_error_enter) + " " + getString(R.string.str_serialno)),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (mETpassword.getText().toString().length() == 0)
		{
			Toast.makeText(
					this,
					(getString(R.string.str_error_enter) + " " + getString(R.string.str_password)),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (mETnickname.getText().toString().length() == 0)
		{
			Toast.makeText(
					this,
					(getString(R.string.str_error_enter) + " " + getString(R.string.str_nickname)),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (mCountryCode.length() == 0)
		{
			Toast.makeText(
					this,
					(getString(R.string.str_error_enter) + " " + getString(R.string.str_country)),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (mETtrackerPhone.getText().toString().length() == 0)
		{
			Toast.makeText(
					this,
					(getString(R.string.str_error_enter) + " " + getString(R.string.str_phone_tracker)),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// title still shows the placeholder text when no time zone was picked
		if (mTVtimezoneTitle.getText().toString().indexOf(getString(R.string.str_timezone)) != -1)
		{
			Toast.makeText(
					this,
					(getString(R.string.str_error_enter) + " " + getString(R.string.str_timezone)),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * The response body is parsed as an RspResult. On success the URL decides the next step:
	 * read-model success sends the add request, and add success closes the activity.
	 */
	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData)
	{
		// Assumes the result bundle always holds a VolleyHttpRsp under HTTP_RSP.
		VolleyHttpRsp httpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);
		RspResult mRspResult = new Gson().fromJson(
				new String(httpRsp.getRspData()), RspResult.class);
		if (ErrorCodeHandler.isSuccess(mRspResult.getResult()))
		{
			if (httpRsp.getWhichUrl().equalsIgnoreCase(
					Urls.READ_TRACKER_MODEL))
			{
				mNewCreateTrackerDevice.serialNo = mETserialNum.getText()
						.toString();

				mNewCreateTrackerDevice.password = mETpassword.getText()
						.toString();

				mNewCreateTrackerDevice.nickname = mETnickname.getText()
						.toString();

				mNewCreateTrackerDevice.realName = mETname.getText().toString();

				// Spinner positions follow the type numbers: person 1, pet 2, vehicle 3, else 4.
				mNewCreateTrackerDevice.type = mSpContentIndex.getSelectedItemPosition() + 1;

				mNewCreateTrackerDevice.phoneNumber = new PhoneNumber(
						mCountryCode, mETtrackerPhone.getText().toString());

				// After a pick this text equals mTimeZone. Validation has already rejected the
				// placeholder text.
				mNewCreateTrackerDevice.timeZone = mTVtimezoneTitle.getText()
						.toString();
				mNewCreateTrackerDevice.extra = "";
				// The G-sensor level is fixed when the create request is built. It is not taken
				// from the form.
				mNewCreateTrackerDevice.gSensorLevel = 3;

				mVolleyHttpReq = VolleyReqFactory
						.getHttpReq(
								IPCConstants.HTTP_POST,
								new Gson().toJson(mNewCreateTrackerDevice)
										.getBytes(),
								Urls.ADD_TRACKER,
								IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
						mVolleyHttpReq, mHttpRspReceiver);
				// Reuses mHttpRspReceiver, so this response reaches this method again with
				// whichUrl equal to ADD_TRACKER.
				startService(mHttpIntent);
			}
			// This is a separate if rather than an else, so each response is matched against both
			// URLs.
			if (httpRsp.getWhichUrl().equalsIgnoreCase(
					Urls.ADD_TRACKER))
			{
				Toast.makeText(this, getString(R.string.str_done),
						Toast.LENGTH_SHORT).show();
				// Tells the calling activity that a tracker was added.
				setResult(RESULT_OK);
				finish();
			}
			// Runs after either success branch, so the dialog is dismissed once the read-model
			// response arrives, while the add request is still running.
			if (mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
		} else
		{
			// On failure no further request is sent, and the form stays open so the user can
			// correct it and retry.
			Toast.makeText(this,
					ErrorCodeHandler.getErrorMessage(mRspResult.getResult()),
					Toast.LENGTH_SHORT).show();
			if (mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Overrides dispatchMessage only to call the default behaviour. This file never posts messages
	 * to it.
	 */
	Handler mUiHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
		}
	};
}
