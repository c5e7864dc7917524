/*
 * Lets the user add or edit one invitee of a tracker: either a member, found by user name, or an
 * SMS contact with phone, name and email. onCreate sets up the fields for the invitee type and
 * picks create or update mode from whether invitee JSON was passed in. It then asks the service
 * for the tracker's details, and onHttpResultReceive uses the reply to build the option list of
 * privilege, alert events and alerting ways. The invite button sums the selected option values and
 * sends a create or update request. A member create first reads the user ID, then sends the create
 * from that reply, and each success returns a result and finishes.
 */
package com.oblerel.activity.tab.invitee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblerel.activity.other.ActCountryCodeSearch;
import com.oblerel.data.tracker.CreateMemberInvitees;
import com.oblerel.data.tracker.CreateSmsInvitees;
import com.oblerel.data.tracker.MemberInviteePrivilege;
import com.oblerel.data.tracker.NewRspDetailedTrackerInfo;
import com.oblerel.data.tracker.PhoneNumber;
import com.oblerel.data.tracker.ReadTrackerDetailed;
import com.oblerel.data.tracker.ReadUserID;
import com.oblerel.data.tracker.RspReadUserID;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.data.tracker.SmsInviteePrivilege;
import com.oblerel.data.tracker.UpdateMemInvitees;
import com.oblerel.data.tracker.UpdateSmsInvitees;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.PhoneUtil;
import com.oblerel.utils.RegExpressTable;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

import java.util.ArrayList;

/**
 * Receives every service reply through onHttpResultReceive; requests are started as service
 * intents that carry mHttpRspReceiver, and the reply is dispatched by the URL it came from.
 */
public class ActInviteeSetting extends Activity implements
		IHttpResultReceiver {

	private final String TAG = "ActInviteeSetting";
	
	/**
	 * WHERE DOES THIS ACTIVITY BE CALLED FROM. CAN TAKE THIS INFO TO DETERMINE DIFFERENT KIND OF UI
	 */
	private int mInviteeType ;
	/**
	 * These constants name both the invitee type passed in the extras and the type of each option
	 * row, so the click loop and the handler can match a row to its group; header rows use -1 and
	 * match none of them.
	 */
	public final static int TYPE_PRIVILEGE = 0x00 ;
	public final static int TYPE_WARNING_OPTIPN = 0x01 ;
	public final static int TYPE_ALERTING_WAY = 0x02 ;
	
	/*
	 * UI
	 */
	private int mCurrentMode ;
	
	/*
	 * variables
	 */
	private Bundle mBundle ;
	/**
	 * Tracker ID from the extras; it is sent in the detailed read and in every create and update
	 * body.
	 */
	private int mTid ;
	/**
	 * Null means create mode; otherwise it is the stored invitee as JSON, parsed into the member
	 * or SMS object that matches mInviteeType.
	 */
	private String mInviteeSettingJsonFormat ;
	
	/*
	 * objects
	 */
	
	private LinearLayout mLoadingLayout ;
	private ImageButton imgBtnAddInvitee ;
	
	/**
	 * The same list object is shared with the adapter and rebuilt in place when the detailed read
	 * returns; until then it is empty, which the update paths use to keep stored options.
	 */
	private ArrayList<InviteeSettingItem> mOptionItemList ;
	/**
	 * In update mode only the object that matches mInviteeType is parsed; the other stays null, so
	 * code must check the type before using either.
	 */
	private MemberInviteePrivilege mMemberInviteePrivilege;
	private SmsInviteePrivilege mSmsInviteePrivilege;
	private ReadTrackerDetailed mReadTrackerDetailed;
	private NewRspDetailedTrackerInfo mNewRspDetailedTrackerInfo;
	private InviteeSettingAdpater mOptionItemAdpater ;
	
	private CreateMemberInvitees mCreateMemberInvitees ;
	private UpdateMemInvitees mUpdateMemInvitees ;
	private ReadUserID mReadUserID ;
	private RspReadUserID mRspReadUserID ;
	private CreateSmsInvitees mCreateSmsInvitees ;
	private UpdateSmsInvitees mUpdateSmsInvitees ;
	
	private Intent mIntent ;
	private EditText mETuserID = null;
	private EditText mETUserName = null;
	private EditText mETUEmail = null;
	private TextView mTVCountryCode = null;
	private ImageButton mImgBtnCountry = null;
	private ListView mListViewSetInfo = null ;
	
	/**
	 * Oblerel Http utilization -- Start
	 */
	private HttpRspReceiver mHttpRspReceiver;
	/**
	 * Reused for every request; each send overwrites it before startService.
	 */
	protected Intent mHttpIntent;
	/**
	 * Lowercased product name from the detailed read, which decides which alert options are shown.
	 */
	private String mTrackerProduct ;
	/**
	 * Oblerel Http utilization -- End
	 */
	
	private static final int MASK_PRIVILEGE = 0x05;
	
	private Gson mGson ;
	protected VolleyHttpReq mVolleyHttpReq;
	private final int REQ_CODE_COUNTRYCODE = 1;
	/**
	 * Country code sent with an SMS create; it comes from the country picker or from the stored
	 * phone number in update mode, and an empty value blocks an SMS create.
	 */
	private String mCountryCode = "";
	/**
	 * When set, the name field is hidden and the real name is always sent as empty; an SMS update
	 * then also returns the invitee to the caller.
	 */
	public boolean isFromExtraEmailSetting = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_invitees);
		// Registers this activity as the listener for replies delivered to the receiver.
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		mHttpRspReceiver.setIHttpResultReceiverListener(this);
		mGson = new Gson();
		mIntent = getIntent();
		mBundle = mIntent.getExtras();
		mTid = mBundle.getInt(IPCConstants.TRACKER_ID);
		mInviteeType = mBundle.getInt(IPCConstants.INVITEE_TYPE);
		isFromExtraEmailSetting = mBundle.getBoolean(IPCConstants.IS_FROM_EXTRA_EMAIL_SETTING);
		
		mETuserID = (EditText)findViewById(R.id.editTextUserId);
		mETUserName = (EditText)findViewById(R.id.editTextName);
		mETUEmail = (EditText)findViewById(R.id.editTextNonEmail);
		mTVCountryCode = (TextView)findViewById(R.id.textViewCode);
		mImgBtnCountry = (ImageButton)findViewById(R.id.imgBtnCountry);
		/**
		 * Set text field and visibility according to different type come from
		 */
		mOptionItemList = new ArrayList<InviteeSettingItem>();
		// A member invitee needs only a user name of up to 20 characters, so the name, email and
		// country-code views are hidden.
		if (mInviteeType == TYPE_PRIVILEGE) {
			mETuserID.setHint(R.string.str_username);
			mETuserID.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
			mETUserName.setEnabled(false);
			mETUserName.setVisibility(View.GONE);
			mTVCountryCode.setEnabled(false);
			mTVCountryCode.setVisibility(View.GONE);
			mImgBtnCountry.setEnabled(false);
			mETUEmail.setVisibility(View.GONE);
			mImgBtnCountry.setVisibility(View.GONE);
		}
		// An SMS invitee takes a phone number of up to 20 characters and a name of up to 30;
		// INVISIBLE keeps the name field's space in the layout, unlike GONE.
		if(mInviteeType == TYPE_WARNING_OPTIPN){
			mETuserID.setHint(R.string.str_phone);
			mETuserID.setInputType(InputType.TYPE_CLASS_PHONE);
			mETuserID.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
			mETUserName.setEnabled(true);
			mETUserName.setVisibility(View.VISIBLE);
			if(isFromExtraEmailSetting){
				mETUserName.setEnabled(false);
				mETUserName.setVisibility(View.INVISIBLE);
			}
			mETUEmail.setVisibility(View.VISIBLE);
			mETUserName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
		}
		// The list is still empty here; rows appear once the detailed read returns.
		mOptionItemAdpater = new InviteeSettingAdpater(mOptionItemList, ActInviteeSetting.this);
		mListViewSetInfo = (ListView)findViewById(R.id.listViewSettingInfo);
		mListViewSetInfo.setAdapter(mOptionItemAdpater);
		
		mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator) ;
		mLoadingLayout.setVisibility(View.GONE) ;
		
		imgBtnAddInvitee = (ImageButton)findViewById(R.id.imgBtnInvite);
		
		mImgBtnCountry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	            intent.setClass(ActInviteeSetting.this, ActCountryCodeSearch.class);
	            // The chosen code comes back in onActivityResult under REQ_CODE_COUNTRYCODE.
	            startActivityForResult(intent, REQ_CODE_COUNTRYCODE);
			}
		});
		
		/*
		 * Check which mode to keep the process correct
		 * (1 = add invitee, 2 = edit invitee)
		 */
		mInviteeSettingJsonFormat = mBundle.getString(IPCConstants.TRACKER_INVITEE_INFO);
		// Create mode starts with empty objects so both create paths can fill them; the member
		// name is set to empty until the user ID reply supplies the real one.
		if (mInviteeSettingJsonFormat == null) {
			mCurrentMode = IPCConstants.INVITEE_SETTING_MODE_CREATE ;
			mMemberInviteePrivilege = new MemberInviteePrivilege() ;
			mMemberInviteePrivilege.setUserName("") ;
			mSmsInviteePrivilege = new SmsInviteePrivilege() ;
		}else {
			mCurrentMode = IPCConstants.INVITEE_SETTING_MODE_UPDATE ;
			// The user name cannot be changed in edit mode, so the field is filled and made
			// non-focusable.
			if (mInviteeType == TYPE_PRIVILEGE) {
				mMemberInviteePrivilege = mGson.fromJson(mInviteeSettingJsonFormat, MemberInviteePrivilege.class) ;
				mETuserID.setText(mMemberInviteePrivilege.getUserName()) ;
				mETuserID.setFocusable(false) ;
			}
			if (mInviteeType == TYPE_WARNING_OPTIPN) {
				mSmsInviteePrivilege = mGson.fromJson(mInviteeSettingJsonFormat, SmsInviteePrivilege.class) ;
				// The country code is taken from the stored number, and the picker is hidden, so
				// an edit keeps the original country.
				mCountryCode = mSmsInviteePrivilege.getPhoneNumber().countryCode;
				mETuserID.setText(PhoneUtil.getEntirePhoneNumber(mSmsInviteePrivilege.getPhoneNumber())) ;
				mETuserID.setFocusable(false) ;
				mETUserName.setText(mSmsInviteePrivilege.getRealName());
				mETUEmail.setText(mSmsInviteePrivilege.getEmail());
				mTVCountryCode.setText(mSmsInviteePrivilege.getPhoneNumber().countryCode);
				/**
				 * reject to edit country code
				 */
				mTVCountryCode.setVisibility(View.GONE);
				mImgBtnCountry.setVisibility(View.GONE);
			}
		}
		imgBtnAddInvitee.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sums the values of the selected rows by group; headers have type -1 and are
				// skipped. For example, selecting SOS and geofence gives MASK_ALERT_EVENT_SOS +
				// MASK_ALERT_EVENT_GEOFENCE, and the handler later reads these sums back with
				// bitwise AND.
				boolean currentPrivilege = false ;
				int currentAlertEventMask = 0 ;
				int currentAlertWays = 0 ;
				/*
				 * During check which select
				 */
				for (InviteeSettingItem optItem : mOptionItemList) {
					if (optItem.getType() == TYPE_PRIVILEGE) {
						if (optItem.isSelect == true) {
							currentPrivilege = true ;
						}
					}
					if (optItem.getType() == TYPE_WARNING_OPTIPN) {
						if (optItem.isSelect == true) {
							currentAlertEventMask += optItem.getValue() ;
						}
					}
					if (optItem.getType() == TYPE_ALERTING_WAY) {
						if (optItem.isSelect == true) {
							currentAlertWays += optItem.getValue() ;
						}
					}
				}
				if (mInviteeType == TYPE_PRIVILEGE) {
					/*
					 * CREATE INVITEE
					 */
					if (mCurrentMode == IPCConstants.INVITEE_SETTING_MODE_CREATE) {
						// Check user name is invalid
						if(!mETuserID.getText().toString().matches(RegExpressTable.RE_USERNAME)){
							Toast.makeText(ActInviteeSetting.this, 
									getString(R.string.str_error_wrong_format), Toast.LENGTH_SHORT).show();
						}else{
							// A member create is split into two steps: this only asks for the user
							// ID, and the READ_USER_ID reply builds and sends the create request.
							mReadUserID = new ReadUserID(mETuserID.getText().toString()) ;
							mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mReadUserID).getBytes(), Urls.READ_USER_ID, IPCConstants.CONTENT_TYPE_JSON, false);
							mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
							startService(mHttpIntent);
						}
						
					}
					/*
					 * UPDATE INVITEE
					 */
					if (mCurrentMode == IPCConstants.INVITEE_SETTING_MODE_UPDATE) {
						mUpdateMemInvitees = new UpdateMemInvitees() ;
						// Until the detailed read has built the option list, the stored options
						// are kept as they are.
						if (!mOptionItemList.isEmpty()) {
							mMemberInviteePrivilege.setAlertingEventsMask(currentAlertEventMask);
							// The alerting ways value always has 1 added to the sum of the
							// selected ways, here and in every other path that sets it.
							mMemberInviteePrivilege.setAlertingWays(currentAlertWays+1);
							mMemberInviteePrivilege.setWithLocationInfo(currentPrivilege) ;
						}
						mUpdateMemInvitees.getInvitees().add(mMemberInviteePrivilege) ;
						mUpdateMemInvitees.setTid(mTid);
						mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mUpdateMemInvitees).getBytes(), Urls.UPDATE_INVITEES_MEM, IPCConstants.CONTENT_TYPE_JSON, false);
						mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
						startService(mHttpIntent);
					}
				}
				/*
				 * For non tracker user
				 */
				if (mInviteeType == TYPE_WARNING_OPTIPN) {
					/*
					 * CREATE INVITEE
					 */
					if (mCurrentMode == IPCConstants.INVITEE_SETTING_MODE_CREATE) {
						// Check user Name is valid
						if(!isFromExtraEmailSetting && !mETUserName.getText().toString().matches("^[a-zA-Z0-9]{6,20}$")){
							// Checks run in order: name of 6 to 20 letters or digits (skipped for
							// extra-email settings), email, phone format, then a chosen country
							// code; the first failure shows a toast and nothing is sent.
							Toast.makeText(ActInviteeSetting.this, 
									getString(R.string.str_error_wrong_format), Toast.LENGTH_SHORT).show();
						}else if(!Patterns.EMAIL_ADDRESS.matcher(mETUEmail.getText()).matches()){	// Check email is valid
							Toast.makeText(ActInviteeSetting.this, 
									getString(R.string.str_error_email), Toast.LENGTH_SHORT).show();
						}else if(!mETuserID.getText().toString().matches(RegExpressTable.RE_PHONE)){	// Check moblie is valid
							Toast.makeText(ActInviteeSetting.this, 
									getString(R.string.str_phone)+getString(R.string.str_error_wrong_format), 
									Toast.LENGTH_SHORT).show();
						}else if(mCountryCode.length() <= 0){
							Toast.makeText(ActInviteeSetting.this, 
									getString(R.string.str_country)+getString(R.string.str_error_wrong_format), 
									Toast.LENGTH_SHORT).show();
						}else{
							mCreateSmsInvitees = new CreateSmsInvitees() ;
							// The phone is stored as country code plus the number after
							// PhoneUtil.delUnnecessaryDigit, kept apart from the code.
							mSmsInviteePrivilege.setPhoneNumber(new PhoneNumber(mCountryCode, PhoneUtil.delUnnecessaryDigit(mETuserID.getText().toString()))) ;
							mSmsInviteePrivilege.setRealName(mETUserName.getText().toString()) ;
							if(isFromExtraEmailSetting){
								mSmsInviteePrivilege.setRealName("");
							}
							mSmsInviteePrivilege.setEmail(mETUEmail.getText().toString()) ;
							// Unlike the update paths, the sums are used even if the list is still
							// empty, which would send mask 0 and ways 1.
							mSmsInviteePrivilege.setAlertingEventsMask(currentAlertEventMask);
							mSmsInviteePrivilege.setAlertingWays(currentAlertWays+1);
							mSmsInviteePrivilege.setTid(mTid);
							mCreateSmsInvitees.getInvitees().add(mSmsInviteePrivilege) ;
							mCreateSmsInvitees.setTid(mTid);
							mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mCreateSmsInvitees).getBytes(), Urls.CREATE_INVITEES_SMS, IPCConstants.CONTENT_TYPE_JSON, false);
							mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
							startService(mHttpIntent);
						}
							
					}
					/*
					 * UPDATE INVITEE
					 */
					if (mCurrentMode == IPCConstants.INVITEE_SETTING_MODE_UPDATE) {
						// In edit mode only the email is checked; the phone and country cannot be
						// changed, and the name is sent as typed.
						if(!Patterns.EMAIL_ADDRESS.matcher(mETUEmail.getText()).matches()){
							Toast.makeText(ActInviteeSetting.this, 
									getString(R.string.str_error_email), Toast.LENGTH_SHORT).show();
						}else{
							mUpdateSmsInvitees = new UpdateSmsInvitees() ;
							mUpdateSmsInvitees.setTid(mTid);
							// Until the detailed read has built the option list, the stored
							// options are kept as they are.
							if (!mOptionItemList.isEmpty()) {
								mSmsInviteePrivilege.setAlertingEventsMask(currentAlertEventMask);
								mSmsInviteePrivilege.setAlertingWays(currentAlertWays+1);
							}
							mSmsInviteePrivilege.setEmail(mETUEmail.getText().toString());
							mSmsInviteePrivilege.setRealName(mETUserName.getText().toString());
							if(isFromExtraEmailSetting){
								mSmsInviteePrivilege.setRealName("");
							}
							mUpdateSmsInvitees.getInvitees().clear();
							mUpdateSmsInvitees.getInvitees().add(mSmsInviteePrivilege);
							mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mUpdateSmsInvitees).getBytes(), Urls.UPDATE_INVITEES_SMS, IPCConstants.CONTENT_TYPE_JSON, false);
							mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
							startService(mHttpIntent);
						}
					}
				}
			}
		});
		/**
		 * GET READTRACKE DETAILED DATA - Start
		 */
		mReadTrackerDetailed = new ReadTrackerDetailed(mTid) ;
		// Sent on every start; its reply builds the option list, and in edit mode it also marks
		// the stored options.
		mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mReadTrackerDetailed).getBytes(), Urls.READ_TRACKER_DETAILED, IPCConstants.CONTENT_TYPE_JSON, false);
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq,mHttpRspReceiver);
		startService(mHttpIntent);
		/**
		 * GET READTRACKE DETAILED DATA - End
		 */
		Log.d(TAG, "mCurrentMode:"+mCurrentMode);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "Get return");
		// Only a confirmed pick changes anything; the short code is kept for the request, while
		// the label shows the longer city-and-country text.
		if (resultCode == RESULT_OK) {
			switch(requestCode)
	        {
	        case REQ_CODE_COUNTRYCODE:
	        	Bundle retBundle = data.getExtras();				
	        	mCountryCode = retBundle.getString(IPCConstants.COUNTRY_CODE);
	        	mTVCountryCode.setText(retBundle.getString(IPCConstants.CITY_AND_COUNTRY_CODE));
            break;
	        default:
	    		break;
	    	}
		}
		
	}

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		final VolleyHttpRsp httpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);				
		
		/**
		 * Check OK or not and handle Code
		 */
		RspResult mRspResult = new Gson().fromJson(new String(httpRsp.getRspData()), RspResult.class);			
		// Every reply is first read as RspResult, and a failure shows the error and stops there.
		// Success replies then go through a chain matched by substring of the request URL, where
		// the first match wins; READ_USER_ID is tested after the chain.
		if (!ErrorCodeHandler.isSuccess(mRspResult.getResult())) {
			Toast.makeText(this, ErrorCodeHandler.getErrorMessage(mRspResult.getResult()), Toast.LENGTH_SHORT).show();
			return ;
		}
		/*
		 * Http server inform invitees created
		 * @return CreateInviteesMem
		 */
		else if(httpRsp.getWhichUrl().indexOf(Urls.CREATE_INVITEES_MEM) != -1){
			Log.d(TAG, "CREATE_INVITEES_MEM");
			Toast.makeText(ActInviteeSetting.this, getString(R.string.str_done),
					Toast.LENGTH_SHORT).show();
			Intent creInvIntent = new Intent();
			Bundle creInvBundle = new Bundle();
			Log.d(TAG, mGson.toJson(mCreateMemberInvitees.getInvitees().get(0))) ;
			// Returns the created member invitee, the only entry in the request list, to the
			// caller as JSON.
			creInvBundle.putString(IPCConstants.TRACKER_INVITEE_INFO, mGson.toJson(mCreateMemberInvitees.getInvitees().get(0)));
			creInvIntent.putExtras(creInvBundle);
			setResult(RESULT_OK,creInvIntent);
			finish();
		/*
		 * Http server inform invitees created
		 * @return CreateInviteesSMS
		 */
		}else if(httpRsp.getWhichUrl().indexOf(Urls.CREATE_INVITEES_SMS) != -1){
			Log.d(TAG, "CREATE_INVITEES_SMS");
			Toast.makeText(ActInviteeSetting.this, getString(R.string.str_done),
					Toast.LENGTH_SHORT).show();
			// Every caller gets RESULT_OK with the new invitee, as for a member create.
			Intent creInvIntent = new Intent();
			Bundle creInvBundle = new Bundle();
			// The created SMS invitee, the first and only entry of the sent list, goes back to the
			// caller the same way.
			Log.d(TAG, mGson.toJson(mCreateSmsInvitees.invitees.get(0))) ;
			creInvBundle.putString(IPCConstants.TRACKER_INVITEE_INFO, mGson.toJson(mCreateSmsInvitees.invitees.get(0)));
			creInvIntent.putExtras(creInvBundle);
			setResult(RESULT_OK,creInvIntent);
			finish();
		/*
		 * Http server inform invitees updated
		 * @return UpdateInviteesSMS
		 */
		}else if(httpRsp.getWhichUrl().indexOf(Urls.UPDATE_INVITEES_SMS) != -1){
			Log.d(TAG, "UPDATE_INVITEES_SMS");
			Toast.makeText(ActInviteeSetting.this, getString(R.string.str_done),
					Toast.LENGTH_SHORT).show();
			// Only the extra-email flow gets the updated invitee back; otherwise the activity
			// finishes without setting a result, so the caller sees RESULT_CANCELED.
			if(isFromExtraEmailSetting){
				Intent creInvIntent = new Intent();
				Bundle creInvBundle = new Bundle();
				creInvBundle.putString(IPCConstants.TRACKER_INVITEE_INFO, mGson.toJson(mSmsInviteePrivilege));
				creInvIntent.putExtras(creInvBundle);
				setResult(RESULT_OK,creInvIntent);
			}
			finish();
		/*
		 * Http server inform invitees updated
		 * @return UpdateInviteesMEM
		 */
		}else if(httpRsp.getWhichUrl().indexOf(Urls.UPDATE_INVITEES_MEM) != -1){
			Log.d(TAG, "UPDATE_INVITEES_MEM");
			Toast.makeText(ActInviteeSetting.this, getString(R.string.str_done),
					Toast.LENGTH_SHORT).show();
			// A member update returns no data to the caller.
			finish();
		/*
		 * Http server inform tracker detailed read back
		 * @return READ_TRACKER_DETAILED
		 */
		}else if(httpRsp.getWhichUrl().indexOf(Urls.READ_TRACKER_DETAILED) != -1){
			Log.d(TAG, "READ_TRACKER_DETAILED");
			// The product name is lowercased because it must equal an enum constant name in
			// TrackerProduct.valueOf below.
			mNewRspDetailedTrackerInfo = mGson.fromJson(new String(httpRsp.getRspData()), NewRspDetailedTrackerInfo.class) ;
			mTrackerProduct = mNewRspDetailedTrackerInfo.ti.product.toLowerCase();
			mOptionItemList.clear() ;
			/*
			 * Display optiom items for Login user
			 */
			if (mInviteeType == TYPE_PRIVILEGE) {
				// Each section starts with a header row of type and value -1, which the click loop
				// never counts.
				InviteeSettingItem invPrivilegeHeader = new InviteeSettingItem(
						-1, getString(R.string.str_privilege), false, -1);
				invPrivilegeHeader.setHeader(true);
				mOptionItemList.add(invPrivilegeHeader) ;
				// The location-info row carries MASK_PRIVILEGE as its value; the handler uses that
				// same value and type to find this row again.
				InviteeSettingItem invPrivilege = new InviteeSettingItem(
						TYPE_PRIVILEGE, getString(R.string.str_locationinfo), false, MASK_PRIVILEGE);
				mOptionItemList.add(invPrivilege) ;
			}
			/*
			 * Display optiom items for non login user
			 */
			InviteeSettingItem invAlertEventHeader = new InviteeSettingItem(
					-1, getString(R.string.str_warningoption), false, -1);
			invAlertEventHeader.setHeader(true);
			mOptionItemList.add(invAlertEventHeader) ;
			/*Display SOS by default*/
			InviteeSettingItem invOPSOS = new InviteeSettingItem(
					TYPE_WARNING_OPTIPN, getString(R.string.str_sos), false, IPCConstants.MASK_ALERT_EVENT_SOS);
			mOptionItemList.add(invOPSOS) ;
			/*
			 * Bracelets have no power-off alert
			 */
			IPCConstants.TrackerProduct trackerProduct = IPCConstants.TrackerProduct.valueOf(mTrackerProduct);
			if(trackerProduct != IPCConstants.TrackerProduct.bracelet){
				InviteeSettingItem invPowerOff = new InviteeSettingItem(
						TYPE_WARNING_OPTIPN, getString(R.string.str_poweroff), false, IPCConstants.MASK_ALERT_EVENT_POWER_OFF);
				mOptionItemList.add(invPowerOff) ;
			}
			InviteeSettingItem invLowBattery = new InviteeSettingItem(
					TYPE_WARNING_OPTIPN, getString(R.string.str_lowbattery), false, IPCConstants.MASK_ALERT_EVENT_LOWBATTERY);
			mOptionItemList.add(invLowBattery) ;
			InviteeSettingItem invGeofence = new InviteeSettingItem(
					TYPE_WARNING_OPTIPN, getString(R.string.str_geofence), false, IPCConstants.MASK_ALERT_EVENT_GEOFENCE);
			mOptionItemList.add(invGeofence) ;
			InviteeSettingItem invGsensor = new InviteeSettingItem(
					TYPE_WARNING_OPTIPN, getString(R.string.str_gsensor), false, IPCConstants.MASK_ALERT_EVENT_G_SENSOR);
			mOptionItemList.add(invGsensor) ;
			/*
			 * Only bracelets have the light sensor alert
			 */
			if(trackerProduct == IPCConstants.TrackerProduct.bracelet){
				InviteeSettingItem invlightsensor = new InviteeSettingItem(
						TYPE_WARNING_OPTIPN, getString(R.string.str_lightsensor), false, IPCConstants.MASK_ALERT_EVENT_LIGHT_SENSOR);
				mOptionItemList.add(invlightsensor) ;
			}
			/*
			 * Display Alerting Ways
			 */
			InviteeSettingItem invAlertingWay = new InviteeSettingItem(
					-1, getString(R.string.str_alertingway), false, -1);
			invAlertingWay.setHeader(true);
			mOptionItemList.add(invAlertingWay) ;
			InviteeSettingItem sms = new InviteeSettingItem(
					TYPE_ALERTING_WAY, getString(R.string.str_sms), false, IPCConstants.MASK_SMS);
			mOptionItemList.add(sms) ;
			InviteeSettingItem Email = new InviteeSettingItem(
					TYPE_ALERTING_WAY, getString(R.string.str_email), false, IPCConstants.MASK_EMAIL);
			mOptionItemList.add(Email) ;
			/**
			 * Set invite in setting list view
			 */
			mOptionItemAdpater = new InviteeSettingAdpater(mOptionItemList, ActInviteeSetting.this);
			mListViewSetInfo = (ListView)findViewById(R.id.listViewSettingInfo);
			mListViewSetInfo.setAdapter(mOptionItemAdpater);
			/*
			 * If edit mode, updated Invitor information on the list
			 */
			if (mCurrentMode == IPCConstants.INVITEE_SETTING_MODE_UPDATE) {
				// In edit mode the handler then marks the stored options, running after this
				// callback returns.
				mUiHandler.sendEmptyMessage(2);
			}
		}
		/*
		 * Http server inform READ_USER_ID, then create the member invitee
		 */
		if(httpRsp.getWhichUrl().indexOf(Urls.READ_USER_ID) != -1){
			// The second step of a member create: the uid comes from this reply, and the user name
			// comes from the request that was sent.
			Log.d(TAG, "READ_USER_ID");
			mRspReadUserID = mGson.fromJson(new String(httpRsp.getRspData()), RspReadUserID.class) ;
			/*
			 * During check which select
			 */
			boolean currentPrivilege = false ;
			int currentAlertEventMask = 0 ;
			int currentAlertWays = 0 ;
			// Recomputes the selection the same way the click handler does, since the user may
			// have changed rows while the read was in flight.
			for (InviteeSettingItem optItem : mOptionItemList) {
				if (optItem.getType() == TYPE_PRIVILEGE) {
					if (optItem.isSelect == true) {
						currentPrivilege = true ;
					}
				}
				if (optItem.getType() == TYPE_WARNING_OPTIPN) {
					if (optItem.isSelect == true) {
						currentAlertEventMask += optItem.getValue() ;
					}
				}
				if (optItem.getType() == TYPE_ALERTING_WAY) {
					if (optItem.isSelect == true) {
						currentAlertWays += optItem.getValue() ;
					}
				}
			}
			
			mMemberInviteePrivilege.setWithLocationInfo(currentPrivilege) ;
			mMemberInviteePrivilege.setAlertingEventsMask(currentAlertEventMask);
			mMemberInviteePrivilege.setAlertingWays(currentAlertWays+1) ;
			mMemberInviteePrivilege.setUid(mRspReadUserID.getUid()) ;
			mMemberInviteePrivilege.setUserName(mReadUserID.getUserName()) ;
			
			mCreateMemberInvitees = new CreateMemberInvitees() ;
			mCreateMemberInvitees.setTid(mTid);
			mCreateMemberInvitees.getInvitees().add(mMemberInviteePrivilege) ;
			Log.d(TAG, mGson.toJson(mCreateMemberInvitees)) ;
			
			// Its reply reaches the CREATE_INVITEES_MEM branch, which returns the invitee and
			// finishes.
			mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mCreateMemberInvitees).getBytes(), Urls.CREATE_INVITEES_MEM, IPCConstants.CONTENT_TYPE_JSON, false);
			mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
			startService(mHttpIntent);
		}
	}
	
	/*
	 * Marks the stored privilege and alert options on the list in edit mode
	 */
	@SuppressLint("HandlerLeak") Handler mUiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 2 is sent only after the option list is built in edit mode. Each stored bit
			// set in the mask selects the row found by that option's value and type.
			if (msg.what == 2) {
				int alertEventsMask= 0 ;
				int alertingWays = 0 ;
				if (mInviteeType == TYPE_PRIVILEGE) {
					alertEventsMask = mMemberInviteePrivilege.getAlertingEventsMask();
					alertingWays = mMemberInviteePrivilege.getAlertingWays();
					// The location-info row is looked up by the same MASK_PRIVILEGE value it was
					// built with.
					mOptionItemAdpater.getItem(MASK_PRIVILEGE, TYPE_PRIVILEGE).setSelected(mMemberInviteePrivilege.isWithLocationInfo());
				}
				if (mInviteeType == TYPE_WARNING_OPTIPN) {
					alertEventsMask = mSmsInviteePrivilege.getAlertingEventsMask();
					alertingWays = mSmsInviteePrivilege.getAlertingWays();
				}
				// For example, a stored mask holding SOS and geofence bits marks only those two
				// rows; other rows stay unselected as built.
				if ((alertEventsMask & IPCConstants.MASK_ALERT_EVENT_SOS) != 0) {
					mOptionItemAdpater.getItem(IPCConstants.MASK_ALERT_EVENT_SOS, TYPE_WARNING_OPTIPN).setSelected(true);
				}
				if ((alertEventsMask & IPCConstants.MASK_ALERT_EVENT_POWER_OFF) != 0) {
					mOptionItemAdpater.getItem(IPCConstants.MASK_ALERT_EVENT_POWER_OFF, TYPE_WARNING_OPTIPN).setSelected(true);
				}
				if ((alertEventsMask & IPCConstants.MASK_ALERT_EVENT_LOWBATTERY) != 0) {
					mOptionItemAdpater.getItem(IPCConstants.MASK_ALERT_EVENT_LOWBATTERY, TYPE_WARNING_OPTIPN).setSelected(true);
				}
				if ((alertEventsMask & IPCConstants.MASK_ALERT_EVENT_GEOFENCE) != 0) {
					mOptionItemAdpater.getItem(IPCConstants.MASK_ALERT_EVENT_GEOFENCE, TYPE_WARNING_OPTIPN).setSelected(true);
				}
				if ((alertEventsMask & IPCConstants.MASK_ALERT_EVENT_G_SENSOR) != 0) {
					mOptionItemAdpater.getItem(IPCConstants.MASK_ALERT_EVENT_G_SENSOR, TYPE_WARNING_OPTIPN).setSelected(true);
				}
				if ((alertEventsMask & IPCConstants.MASK_ALERT_EVENT_LIGHT_SENSOR) != 0) {
					mOptionItemAdpater.getItem(IPCConstants.MASK_ALERT_EVENT_LIGHT_SENSOR, TYPE_WARNING_OPTIPN).setSelected(true);
				}
				if ((alertingWays & IPCConstants.MASK_SMS) != 0) {
					mOptionItemAdpater.getItem(IPCConstants.MASK_SMS, TYPE_ALERTING_WAY).setSelected(true);
				}
				if ((alertingWays & IPCConstants.MASK_EMAIL) != 0) {
					mOptionItemAdpater.getItem(IPCConstants.MASK_EMAIL, TYPE_ALERTING_WAY).setSelected(true);
				}
				// Redraws the list so the marked rows show as selected.
				mOptionItemAdpater.notifyDataSetChanged();
			}
		}
	};
}
