/*
 * Shows one tracker's detailed settings as an editable list and posts edits back to the server.
 * onCreate reads the tracker id and ownership from the intent, wires the buttons and starts a read
 * request through the HTTP service. The reply reaches onHttpResultReceive, which builds the item
 * list, a SettingItemHandler and an adapter, all over that same list. The handler edits the items
 * and shows the update button, whose click decodes the same list into an update request. Results
 * from screens the handler opens come back through onActivityResult to the handler, and then the
 * list is redrawn.
 */
package com.oblerel.activity.tab.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblerel.activity.beacon.ActBeaconBindSetting;
import com.oblerel.activity.tab.invitee.ActTabTrackerContact;
import com.oblerel.data.tracker.NewDetailedTrackerInfo;
import com.oblerel.data.tracker.NewRspDetailedTrackerInfo;
import com.oblerel.data.tracker.ReadTrackerDetailed;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.data.tracker.UpdateNewDetailedTrackerInfo;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.BitMapCache;
import com.oblerel.utils.DataCacheFactory;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.PrefsUtil;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

import java.util.ArrayList;

/**
 * Basic-settings tab of one tracker: the detailed settings as an editable list, saved with the
 * update button. For an owned tracker it also opens the tracker's contacts and bound beacons.
 */
public class ActTabTrackerBasic extends Activity implements IHttpResultReceiver {

	private static final String TAG = "ActTabTrackerBasic";

	/**
	 * Tracker id from the intent. It is sent in both requests and passed to the contact and beacon
	 * screens, and as text, e.g. "10", it is the avatar's key in BitMapCache.
	 */
	private int mTid;

	/**
	 * Selects the owner's or the other item list, and decides whether the update click is wired
	 * and the contact and beacon buttons are shown.
	 */
	private boolean isOwned;

	/**
	 * This field and mVolleyHttpReq hold only the latest request; each send overwrites both before
	 * startService.
	 */
	private Intent mHttpIntent;

	private VolleyHttpReq mVolleyHttpReq;

	/**
	 * Routes service replies to onHttpResultReceive through a Handler built in onCreate, so they
	 * arrive on the main thread.
	 */
	private HttpRspReceiver mHttpRspReceiver;

	private Gson mGson;

	private ListView mLVsetting;

	private ImageButton mImgBtnUpdate;

	private Button mBtnContact;

	private Button mBtnBeacon;

	/**
	 * Null until the read reply arrives; the beacon button checks for that.
	 */
	private NewDetailedTrackerInfo mTrackerInfo;

	/**
	 * Built from the read reply. The handler edits these items in place and the update click
	 * decodes them, so all three must share this one list.
	 */
	private ArrayList<SettingItem> mSettingItemList;

	/**
	 * Null before the read reply; onActivityResult checks for that.
	 */
	private SettingItemHandler mSettingItemHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_tracker_basic);

		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras; an absent key reads as 0 or false.
		mTid = bundle.getInt(IPCConstants.TRACKER_ID);
		isOwned = bundle.getBoolean(IPCConstants.IS_TRACKER_OWNED);

		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		mHttpRspReceiver.setIHttpResultReceiverListener(this);
		mGson = new Gson();

		mLVsetting = (ListView) findViewById(R.id.listViewBasicSetting);
		mImgBtnUpdate = (ImageButton) findViewById(R.id.imgBtnBasicUpdate);
		mBtnContact = (Button) findViewById(R.id.btnTrackerContact);
		mBtnBeacon = (Button) findViewById(R.id.btnBeaconBind);

		// The settings handler shows the update button after an edit.
		mImgBtnUpdate.setVisibility(View.INVISIBLE);
		// GONE, unlike INVISIBLE, also frees the buttons' layout space when the tracker is not
		// owned.
		int ownerOnly = isOwned ? View.VISIBLE : View.GONE;
		mBtnContact.setVisibility(ownerOnly);
		mBtnBeacon.setVisibility(ownerOnly);

		// Decoding reads rows that only the owner's list has, so only an owned tracker is saved.
		if (isOwned) mImgBtnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateNewDetailedTrackerInfo updateInfo = DecodeSettingItemsFactory
						.decodeSettingItems(mSettingItemList);
				// The tracker to update is always named by mTid from the intent.
				updateInfo.tid = mTid;
				// The body is the request's JSON; onHttpResultReceive later tells this reply apart
				// from a read reply by its URL.
				mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, mGson.toJson(updateInfo).getBytes(),
						Urls.UPDATE_TRACKER_DETAILED, IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);
			}
		});

		mBtnContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActTabTrackerBasic.this, ActTabTrackerContact.class);
				intent.putExtra(IPCConstants.TRACKER_ID, mTid);
				startActivity(intent);
			}
		});

		mBtnBeacon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActTabTrackerBasic.this, ActBeaconBindSetting.class);
				intent.putExtra(IPCConstants.TRACKER_ID, mTid);
				// Before the read reply arrives, only the id, plus the avatar if cached, goes to
				// the beacon screen.
				if (mTrackerInfo != null) {
					intent.putExtra(IPCConstants.TRACKER_NICK_NAME, mTrackerInfo.nickname);
					intent.putExtra(IPCConstants.TRACKER_SERIAL_NUM, mTrackerInfo.serialNo);
					intent.putExtra(IPCConstants.TRACKER_EXPIRE_DATE, mTrackerInfo.expireTime);
				}
				// Avatars are cached under the id as text, e.g. tracker 10 under "10".
				if (BitMapCache.getImage(String.valueOf(mTid)) != null) {
					intent.putExtra(IPCConstants.TRACKER_AVATER, BitMapCache.getImage(String.valueOf(mTid)));
				}
				startActivity(intent);
			}
		});

		// The read is sent last, after the views and listeners its reply fills are in place.
		mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, mGson.toJson(new ReadTrackerDetailed(mTid)).getBytes(),
				Urls.READ_TRACKER_DETAILED, IPCConstants.CONTENT_TYPE_JSON, false);
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
		startService(mHttpIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A screen closed without result data gives null and is ignored; the result code is not
		// checked.
		if (data != null && mSettingItemHandler != null) {
			// The handler writes the returned value into its item, then the adapter redraws. The
			// cast holds because the handler is created in the same step that sets a
			// SettingItemAdapter.
			mSettingItemHandler.onActivityResult(requestCode, data);
			((SettingItemAdapter) mLVsetting.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		VolleyHttpRsp httpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);
		// Each reply is parsed twice: first as RspResult for the result code, then as the type its
		// URL calls for.
		RspResult rspResult = mGson.fromJson(new String(httpRsp.getRspData()), RspResult.class);

		// A refused request only shows its message; after a refused update the button stays
		// visible, so the edit can be sent again.
		if (!ErrorCodeHandler.isSuccess(rspResult.getResult())) {
			Toast.makeText(this, ErrorCodeHandler.getErrorMessage(rspResult.getResult()), Toast.LENGTH_SHORT).show();
			return;
		}
		// The URL the reply answers picks the branch; the comparison ignores case.
		if (httpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_TRACKER_DETAILED)) {
			Log.d(TAG, "READ_TRACKER_DETAILED");
			mTrackerInfo = mGson.fromJson(new String(httpRsp.getRspData()), NewRspDetailedTrackerInfo.class).ti;
			// An owned tracker gets the owner's list, which the update decoding reads.
			mSettingItemList = isOwned ? SettingItemsFactory.getExpandItemList(mTrackerInfo)
					: SettingItemsFactory.getOtherExpandItemList(mTrackerInfo);
			// The handler receives the update button so that an edit can show it.
			mSettingItemHandler = new SettingItemHandler(this, mSettingItemList, mTrackerInfo, mImgBtnUpdate);
			mLVsetting.setAdapter(new SettingItemAdapter(mSettingItemList, mSettingItemHandler));
			// The same handler is also the list's click listener.
			mLVsetting.setOnItemClickListener(mSettingItemHandler);
		}
		if (httpRsp.getWhichUrl().equalsIgnoreCase(Urls.UPDATE_TRACKER_DETAILED)) {
			Log.d(TAG, "UPDATE_TRACKER_DETAILED");
			// Hidden again until the next edit.
			mImgBtnUpdate.setVisibility(View.INVISIBLE);
			// The tracker list shows nickname and time zone, so its cached copy is dropped.
			DataCacheFactory.getTrackerBriefCache().remove(PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE));
			Toast.makeText(this, getString(R.string.str_updatesuccess), Toast.LENGTH_SHORT).show();
		}
	}
}
