/*
 * Shows the logged-in user's trackers as a sectioned list, with owned trackers first and then the
 * others. On every resume, if the login flag is set, the brief tracker list comes either from a
 * per-user cache keyed by the login user name or from a JSON POST run by an HTTP service. Both
 * routes end in onHttpResultReceive, which parses the response, rebuilds mTrackerBriefItemList,
 * installs a new adapter and caches the raw response. A broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, patches tracker states in place and writes them back to the
 * cache. Tapping a tracker row opens the control screen or the history screen, depending on the
 * tab name in the launching intent.
 */
package com.oblerel.activity.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblerel.activity.beacon.ActBeaconManager;
import com.oblerel.activity.other.ActAppSetting;
import com.oblerel.activity.other.ActHistoricalRecordsCal;
import com.oblerel.activity.other.ActNewRegisterTracker;
import com.oblerel.data.tracker.BriefTrackerInfo;
import com.oblerel.data.tracker.ReadTrackerBrief;
import com.oblerel.data.tracker.RspReadBriefTrackerInfo;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;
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
 * Implements IHttpResultReceiver so mHttpRspReceiver can hand both replayed cache hits and service
 * responses to onHttpResultReceive.
 */
public class ActTrackerManage extends Activity implements IHttpResultReceiver {

	// debug
	private final String TAG = "ActTabTrackerManage";

	// http
	private HttpRspReceiver mHttpRspReceiver;
	private Intent mHttpIntent;
	private VolleyHttpReq mVolleyHttpReq;
	/**
	 * Last parsed response. Its ti entries are the same objects the tracker rows point to, so
	 * state changes made through the rows show up when this object is serialized again.
	 */
	private RspReadBriefTrackerInfo mRspReadBriefTrackerInfo;

	// ui
	private ProgressDialog mProgressDialog;
	/**
	 * Stays null until the first successful tracker read, which is why the broadcast receiver
	 * checks it before notifying.
	 */
	private TrackerBriefAdapter mTrackerBriefItemAdapter;
	private ListView mLVtrackerBrief = null;
	private LayoutInflater mLayoutInflater;
	private LinearLayout mLoadingLayout;

	// datatype
	protected static final DialogInterface.OnClickListener OkClick = null;
	private ImageButton mImgBtnAdd;
	private ImageButton mImgMainsettingBtn;
	/**
	 * Flattened rows: an "owned" header, the owned trackers, an "others" header, then the other
	 * trackers. The adapter, the click listener and the broadcast receiver all index this one
	 * list.
	 */
	private ArrayList<TrackerBriefItem> mTrackerBriefItemList;
	/**
	 * Request body for the tracker read. Its type is reset to 0 on each resume, before it is
	 * serialized.
	 */
	private ReadTrackerBrief mReadTrackerBrief;
	/**
	 * Picks the screen a tap opens and whether the status icon is shown. A value matching neither
	 * tab makes taps do nothing.
	 */
	private String mCurrentTAB;
	// beacon
	private ImageButton mImgBtnBeacon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_tracker_manage);

		mCurrentTAB = getIntent().getStringExtra(IPCConstants.TAB_NAME);
		Log.d(TAG, mCurrentTAB);

		mProgressDialog = new ProgressDialog(this);
		// Not cancelable, so it stays up until onHttpResultReceive or onDestroy dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getResources().getString(
				R.string.str_initial_view));

		// The Handler is created here on the main thread, which binds it to that thread's looper.
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		mHttpRspReceiver.setIHttpResultReceiverListener(this);

		mReadTrackerBrief = new ReadTrackerBrief();

		mTrackerBriefItemList = new ArrayList<TrackerBriefItem>();

		// Registered for the activity's whole lifetime, including while it is stopped, and paired
		// with the unregister in onDestroy.
		registerReceiver(mGcmRspReceiver, new IntentFilter(
				IPCConstants.INTENT_ACTION_GCM));

		// beacon
		mImgBtnBeacon = (ImageButton) findViewById(R.id.ImgBtnBeacon);

		mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
		mLoadingLayout.setVisibility(View.GONE);

		mImgBtnAdd = (ImageButton) findViewById(R.id.imgBtnAdd);
		// Inflater from the application instance, used by TrackerBriefAdapter.getView for both row
		// layouts.
		mLayoutInflater = LayoutInflater
				.from(MobileTrackerClient.getInstance());

		mImgBtnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(ActTrackerManage.this,
						ActNewRegisterTracker.class);
				startActivity(intent);
			}
		});

		// The add button keeps its click listener but is hidden, so it cannot be tapped.
		mImgBtnAdd.setVisibility(View.INVISIBLE);

		mImgMainsettingBtn = (ImageButton) findViewById(R.id.imgBtnMainSetting);
		mImgMainsettingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(ActTrackerManage.this, ActAppSetting.class);
				startActivity(intent);

			}
		});

		// beacon
		mImgBtnBeacon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActTrackerManage.this,
						ActBeaconManager.class);
				startActivity(intent);
			}
		});

		mLVtrackerBrief = (ListView) findViewById(R.id.listViewTrackers);

	}

	

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		mReadTrackerBrief.type = 0;
		mProgressDialog.show();
		// The stored login flag is compared case-insensitively with PREF_YES. When it does not
		// match, no read is started.
		if (PrefsUtil.readPrefs(IPCConstants.PREF_IS_LOGIN).toString()
				.equalsIgnoreCase(IPCConstants.PREF_YES)) {

			// A cache hit is replayed through mHttpRspReceiver.send with code 0, so cached and
			// network data take the same path through onHttpResultReceive.
			VolleyHttpRsp volleyHttpRsp = DataCacheFactory
					.getTrackerBriefCache().get(
							PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE));

			if (volleyHttpRsp != null) {
				Bundle bundle = new Bundle();
				DataCacheFactory.getTrackerBriefCache().get(
						PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE));
				bundle.putParcelable(IPCConstants.HTTP_RSP, volleyHttpRsp);
				mHttpRspReceiver.send(0, bundle);

			} else {
				// Cache miss: mReadTrackerBrief is serialized to JSON bytes with Gson and posted
				// to READ_TRACKER_BRIEF.
				mVolleyHttpReq = VolleyReqFactory.getHttpReq(
						IPCConstants.HTTP_POST, new Gson()
								.toJson(mReadTrackerBrief).getBytes(),
						Urls.READ_TRACKER_BRIEF,
						IPCConstants.CONTENT_TYPE_JSON, false);
				// The intent carries both the request and the receiver, so the service can post
				// the response back to this activity.
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
						mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);

			}

		}

		// get the tracker id and call control functions
		mLVtrackerBrief.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Each resume installs a new listener, replacing the previous one. The position
			// indexes mTrackerBriefItemList directly because the adapter maps rows one to one, and
			// header rows are skipped.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (!mTrackerBriefItemList.get(position).isHeader) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					// The management tab passes the id, ownership and nickname, and adds the time
					// zone only for owned trackers.
					if (mCurrentTAB
							.equalsIgnoreCase(IPCConstants.TAB_TRACKER_MANANGEMENT)) {

						bundle.putInt(IPCConstants.TRACKER_ID,
								mTrackerBriefItemList.get(position).briefTrackerInfo
										.getTid());
						bundle.putBoolean(IPCConstants.IS_TRACKER_OWNED,
								mTrackerBriefItemList.get(position).briefTrackerInfo
										.isOwn());
						bundle.putString(IPCConstants.TRACKER_NAME,
								mTrackerBriefItemList.get(position)
										.briefTrackerInfo.getNickname());
						if (mTrackerBriefItemList.get(position).briefTrackerInfo.isOwn) {
							bundle.putString(IPCConstants.TIMEZONE,
									mTrackerBriefItemList.get(position)
											.briefTrackerInfo.getTimeZone());
						}
						intent.putExtras(bundle);
						intent.setClass(ActTrackerManage.this,
								ActTabController.class);
						startActivity(intent);
					}
					// The history tab passes the same three extras, never a time zone.
					if (mCurrentTAB.equalsIgnoreCase(IPCConstants.TAB_TRACKER_HISTORY)) {

						bundle.putInt(IPCConstants.TRACKER_ID,
								mTrackerBriefItemList.get(position).briefTrackerInfo
										.getTid());
						bundle.putBoolean(IPCConstants.IS_TRACKER_OWNED,
								mTrackerBriefItemList.get(position).briefTrackerInfo
										.isOwn());
						bundle.putString(IPCConstants.TRACKER_NAME,
								mTrackerBriefItemList.get(position)
										.briefTrackerInfo.getNickname());
						

						intent.putExtras(bundle);
						intent.setClass(ActTrackerManage.this,
								ActHistoricalRecordsCal.class);
						startActivity(intent);

					}
				}
			}
		});

	}

	

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}



	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		// The receiver is unregistered to match its registration in onCreate. The dialog is
		// dismissed if a read was still pending when the activity ended.
		unregisterReceiver(mGcmRspReceiver);
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		// Every response is first parsed as a generic RspResult so the result code can be checked
		// before the URL-specific parse. On failure a toast is shown and nothing is cached.
		VolleyHttpRsp volleyHttpRsp = resultData
				.getParcelable(IPCConstants.HTTP_RSP);
		RspResult mRspResult = new Gson().fromJson(
				new String(volleyHttpRsp.getRspData()), RspResult.class);
		if (!ErrorCodeHandler.isSuccess(mRspResult.getResult())) {
			Toast.makeText(this,
					ErrorCodeHandler.getErrorMessage(mRspResult.getResult()),
					Toast.LENGTH_SHORT).show();
			mProgressDialog.dismiss();
		} else {
			// the url is read briefTracker
			if (volleyHttpRsp.getWhichUrl().equalsIgnoreCase(
					Urls.READ_TRACKER_BRIEF)) {

				Log.d(TAG, "READ_TRACKER_BRIEF");
				// set receiver brief tracker
				Log.d(TAG, new String(volleyHttpRsp.getRspData()));
				mRspReadBriefTrackerInfo = new Gson().fromJson(new String(
						volleyHttpRsp.getRspData()),
						RspReadBriefTrackerInfo.class);

				if (mRspReadBriefTrackerInfo.ti.size() >= 0) {
					// Each successful read rebuilds the shared list and creates a new adapter
					// around it.
					initTrackerBriefItemList(mRspReadBriefTrackerInfo);
					mTrackerBriefItemAdapter = new TrackerBriefAdapter(
							mTrackerBriefItemList);
					mLVtrackerBrief.setAdapter(mTrackerBriefItemAdapter);
				} else {
					Toast.makeText(this, getString(R.string.str_notracker),
							Toast.LENGTH_SHORT).show();
				}
				// Stores the raw response under the login user name. A replayed cache hit is put
				// back unchanged.
				DataCacheFactory.getTrackerBriefCache().put(
						PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE),
						volleyHttpRsp);
			}
			
			// Dismissed after any successful response, whatever its URL.
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Two passes over ti keep the server's order within each group. For example, ti = [A owned, B
	 * other, C owned] gives [Owned header, A, C, Others header, B]. Both headers are added even
	 * when a group is empty.
	 */
	private void initTrackerBriefItemList(RspReadBriefTrackerInfo rrbti) {

		mTrackerBriefItemList.clear();
		mTrackerBriefItemList.add(new TrackerBriefItem(true,
				getString(R.string.str_owned), null));

		for (int i = 0; i < rrbti.ti.size(); i++) {
			if (rrbti.ti.get(i).isOwn) {
				mTrackerBriefItemList.add(new TrackerBriefItem(false, null, rrbti
						.ti.get(i)));
			}
		}
		mTrackerBriefItemList.add(new TrackerBriefItem(true,
				getString(R.string.str_others), null));
		for (int i = 0; i < rrbti.ti.size(); i++) {
			if (!rrbti.ti.get(i).isOwn) {
				mTrackerBriefItemList.add(new TrackerBriefItem(false, null, rrbti
						.ti.get(i)));

			}
		}

	}

	/**
	 * Holds the activity's list instance itself, so in-place edits followed by
	 * notifyDataSetChanged are enough to refresh it.
	 */
	private class TrackerBriefAdapter extends BaseAdapter {

		ArrayList<TrackerBriefItem> trackerBriefItemList;

		public TrackerBriefAdapter(
				ArrayList<TrackerBriefItem> trackerBriefItemList) {
			this.trackerBriefItemList = trackerBriefItemList;
		}

		@Override
		public int getCount() {
			return trackerBriefItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return trackerBriefItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is never reused: every call inflates a fresh header or item layout,
			// since the two row kinds use different layouts.
			if (trackerBriefItemList.get(position).isHeader) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_header, null);
				TextView mTVheaderTitle = (TextView) convertView
						.findViewById(R.id.list_header_title);
				mTVheaderTitle.setText(trackerBriefItemList.get(position).headerName);
			}

			if (!trackerBriefItemList.get(position).isHeader) {

				convertView = mLayoutInflater.inflate(
						R.layout.list_item_1_ex1, null);
				TextView mTVtrackerNickName = (TextView) convertView
						.findViewById(R.id.text1);
				ImageView mImgTrackerState = (ImageView) convertView
						.findViewById(R.id.imageView1);
				// The status icon is hidden on the history tab and shown on the management tab.
				if (mCurrentTAB.equalsIgnoreCase(IPCConstants.TAB_TRACKER_HISTORY)) {
					mImgTrackerState.setVisibility(View.INVISIBLE);
				}
				if (mCurrentTAB.equalsIgnoreCase(IPCConstants.TAB_TRACKER_MANANGEMENT)) {
					mImgTrackerState.setVisibility(View.VISIBLE);
				}

				mTVtrackerNickName.setText(trackerBriefItemList.get(position).briefTrackerInfo
						.getNickname());
				int trackerState = trackerBriefItemList.get(position).briefTrackerInfo
						.getState();

				// Suspension overrides state. Otherwise INIT and OUT_OF_SYNC give yellow, OFF red
				// and SYNC green, UNKNOWN removes the icon, and any other value keeps the layout's
				// default image.
				if (trackerBriefItemList.get(position).briefTrackerInfo.isSuspend()) {
					mImgTrackerState.setImageResource(R.drawable.tracker_suspend);
				} else {
					if (trackerState == IPCConstants.TRACKER_UNKNOWN)
						mImgTrackerState.setVisibility(View.GONE);
					if (trackerState == IPCConstants.TRACKER_INIT)
						mImgTrackerState
								.setImageResource(R.drawable.led_circle_yellow);
					if (trackerState == IPCConstants.TRACKER_OFF)
						mImgTrackerState
								.setImageResource(R.drawable.led_circle_red);
					if (trackerState == IPCConstants.TRACKER_OUT_OF_SYNC)
						mImgTrackerState
								.setImageResource(R.drawable.led_circle_yellow);
					if (trackerState == IPCConstants.TRACKER_SYNC)
						mImgTrackerState
								.setImageResource(R.drawable.led_circle_green);
				}
			}
			return convertView;
		}
	}

	/**
	 * A header row has headerName set and a null briefTrackerInfo, and a tracker row is the
	 * reverse. Code must check isHeader before touching briefTrackerInfo.
	 */
	class TrackerBriefItem {
		public boolean isHeader;
		public String headerName;
		BriefTrackerInfo briefTrackerInfo;

		public TrackerBriefItem(boolean isHeader, String headerName,
				BriefTrackerInfo briefTrackerInfo) {

			this.isHeader = isHeader;
			this.headerName = headerName;
			this.briefTrackerInfo = briefTrackerInfo;
		}
	}

	// gcm receiver
	private BroadcastReceiver mGcmRspReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();

			if (IPCConstants.INTENT_ACTION_GCM.equals(action)) {
				if (bundle.getInt(IPCConstants.GCM_DATA_FROM_WHERE) == IPCConstants.GCM_DATA_FROM_OUR_SERVER
						&& bundle.getInt(IPCConstants.GCM_DATA_CONTENT) == IPCConstants.GCM_TRACKER_SYNC_DATA) {
					// The events extra arrives as a decimal string and is tested against the
					// status-change mask bit. A missing or non-numeric value throws
					// NumberFormatException here.
					int events = Integer.valueOf(bundle.getString("events"));
					if ((events & IPCConstants.GCM_MASK_TRACKER_STATUS_CHANGE) != 0) {
						
						// Each tracker row whose tid equals the broadcast tid gets the new state.
						// Because the rows share objects with mRspReadBriefTrackerInfo.ti, the
						// serialization below already carries the change.
						for (TrackerBriefItem item : mTrackerBriefItemList) {
							if (item.isHeader == false) {
								if (item.briefTrackerInfo.getTid() == Integer
										.parseInt(bundle.getString("tid"))) {
									item.briefTrackerInfo.setState(Integer
											.parseInt(bundle.getString("state")));
								}
							}

						}
						// we should write through our cache
						Log.d(TAG, new Gson().toJson(mRspReadBriefTrackerInfo));
						VolleyHttpRsp v = DataCacheFactory
								.getTrackerBriefCache()
								.get(PrefsUtil
										.readPrefs(IPCConstants.PREF_LOING_USER_NANE));

						// Only an existing cache entry has its response bytes replaced. With no
						// entry, the change lives only in memory until the next read.
						if(v != null) {
							Log.d(TAG, "Write through data to the tracker brief cache.");
							v.setRspData(new Gson().toJson(
									mRspReadBriefTrackerInfo).getBytes());
							DataCacheFactory
									.getTrackerBriefCache()
									.put(PrefsUtil
											.readPrefs(IPCConstants.PREF_LOING_USER_NANE),
											v);
						}
						
						// the adapter exists only after the first tracker list has arrived
						if (mTrackerBriefItemAdapter != null) {
							mTrackerBriefItemAdapter.notifyDataSetChanged();
						}
					}

				}

			}
		}
	};
}
