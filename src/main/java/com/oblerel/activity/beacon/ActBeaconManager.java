/*
 * Lists the signed-in user's beacons and lets the user open, delete, or bind each one to an owned
 * tracker. onResume loads two lists, beacon briefs and tracker briefs, each from a per-user cache
 * when present or else by a POST through the HTTP service. Cached replies are sent through the
 * same receiver, so both paths end in onHttpResultReceive, which picks a branch by the reply's
 * URL. The beacon list and owned-tracker arrays built there feed the item click, the context menu
 * and the bind dialog. Edits from the owner settings screen and deletes are written back into the
 * cached beacon reply, so the next onResume shows them.
 */
package com.oblerel.activity.beacon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblerel.data.beacon.BindBeaconDevice;
import com.oblerel.data.beacon.BriefBeaconInfo;
import com.oblerel.data.beacon.DeleteBeaconDevice;
import com.oblerel.data.beacon.ReadBriefBeaconInfo;
import com.oblerel.data.beacon.RspBriefBeaconInfo;
import com.oblerel.data.tracker.BriefTrackerInfo;
import com.oblerel.data.tracker.ReadTrackerBrief;
import com.oblerel.data.tracker.RspReadBriefTrackerInfo;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.DataCacheFactory;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.PrefsUtil;
import com.oblerel.utils.UIcomponetFactory;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

import java.util.ArrayList;

public class ActBeaconManager extends Activity implements IHttpResultReceiver {

	private static final String TAG = "ActBeaconManager";
	private ImageButton mImgBtnAddRefBeacon;
	private ImageButton mImgBtnAddOwnerBeacon;
	private ListView mLVbeaconList;
	private BeaconManagerAdapter mBeaconManagerAdapter;
	private ProgressDialog mProgressDialog ;
	/**
	 * Shared by the beacon read, tracker read and bind requests; each delete gets its own receiver
	 * that forwards here.
	 */
	private HttpRspReceiver mHttpRspReceiver ;
	private Intent mHttpIntent;
	private VolleyHttpReq mVolleyHttpReq ;
	private ReadBriefBeaconInfo mReadBriefBeaconInfo ;
	/**
	 * Last parsed beacon reply; its bi is pointed at the adapter's list after edits and deletes so
	 * it can be serialized back into the cache.
	 */
	private RspBriefBeaconInfo mRspBriefBeaconInfo ;
	private Gson mGson = new Gson() ;

	/**
	 * Context menu item ids, matched in onContextItemSelected.
	 */
	private static final int DELETE_BEACON_MENU_ID = Menu.FIRST;
	private static final int BIND_BEACON_MENU_ID = Menu.FIRST + 1;
	private AlertDialog.Builder mAlertDialogBuilder ;
	private AlertDialog mDialogTrackerNickName ;
	/**
	 * Tracker id the bind dialog sends; starts as the first owned tracker and follows the radio
	 * choice.
	 */
	private int mCurrnetTid = 0 ;
	/**
	 * Parallel arrays of owned trackers: entry i of the nicknames shown in the bind dialog pairs
	 * with entry i of the tids.
	 */
	private String[] mTrackerNickNameArr ;
	private int[] mTrackerTidArr ;
	/**
	 * Beacon that an owner settings result or a bind confirm acts on, set when the action starts.
	 * Held as the row itself, not its index, since a delete reply may remove an earlier row
	 * meanwhile.
	 */
	private BriefBeaconInfo mCurrentBeacon ;
	/** Bcid of the beacon whose delete reply is being handled; each delete's receiver sets it. */
	private int mDeleteBcid ;
	/**
	 * Request code for the owner settings screen; reference beacons open their settings without
	 * asking for a result.
	 */
	private static final int REQ_CHECK_BEACON_OWN_SETTING = 1 ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_beacon_manager);

		mProgressDialog = UIcomponetFactory.getProgressDialog(ActBeaconManager.this) ;
		// The activity is the listener, so replies routed through this receiver reach
		// onHttpResultReceive via this Handler.
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		mHttpRspReceiver.setIHttpResultReceiverListener(this);

		mImgBtnAddRefBeacon = (ImageButton) findViewById(R.id.IBaddRefBeacon);
		mImgBtnAddOwnerBeacon = (ImageButton) findViewById(R.id.IBaddOwnerBeacon);

		mImgBtnAddOwnerBeacon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(ActBeaconManager.this, ActBeaconAddOwn.class);
				startActivity(mIntent);
			}
		});

		mImgBtnAddRefBeacon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(ActBeaconManager.this, ActBeaconAddRef.class);
				startActivity(mIntent);
			}
		});

		mAlertDialogBuilder = new AlertDialog.Builder(this);

		mLVbeaconList = (ListView) findViewById(R.id.LVbeaconList);
		// Made here but attached to the list only once a beacon reply has set its bi, since
		// getCount reads bi.
		mBeaconManagerAdapter = new BeaconManagerAdapter(this) ;
		registerForContextMenu(mLVbeaconList) ;
		mLVbeaconList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Held for onActivityResult, which replaces this row when the owner settings
				// screen returns.
				mCurrentBeacon = mBeaconManagerAdapter.bi.get(position) ;
				Intent intent = new Intent() ;
				Bundle bundle = new Bundle() ;

				// check reference capability
				if (mBeaconManagerAdapter.bi.get(position).isOwn == false) {
					bundle.putInt(IPCConstants.WHICH_BEACON_MODE, ActBeaconSetting.BEACON_MODE_REF) ;

					bundle.putParcelable(IPCConstants.PARCELABLE_BEACON_BRIEF, (Parcelable)mBeaconManagerAdapter.getItem(position));

					intent.putExtras(bundle);
					intent.setClass(ActBeaconManager.this, ActBeaconSetting.class);
					startActivity(intent) ;
				}

				// check owner capability
				if (mBeaconManagerAdapter.bi.get(position).isOwn == true) {
					bundle.putInt(IPCConstants.WHICH_BEACON_MODE, ActBeaconSetting.BEACON_MODE_OWNER) ;

					bundle.putParcelable(IPCConstants.PARCELABLE_BEACON_BRIEF, (Parcelable)mBeaconManagerAdapter.getItem(position));

					intent.putExtras(bundle);
					intent.setClass(ActBeaconManager.this, ActBeaconSetting.class);
					// Only this owner path leads to onActivityResult.
					startActivityForResult(intent,REQ_CHECK_BEACON_OWN_SETTING);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");

		// Only RESULT_OK for the owner settings request changes anything. The returned beacon
		// replaces the row of mCurrentBeacon.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch(resultCode) {
			case Activity.RESULT_OK :
				switch (requestCode) {
				case REQ_CHECK_BEACON_OWN_SETTING : 	
					BriefBeaconInfo newSettingBriefTrackerInfo = data.getExtras().getParcelable(IPCConstants.PARCELABLE_BEACON_BRIEF) ;
					// No adapter refresh is needed here: onResume runs right after this and
					// rebuilds the list from the cached reply rewritten below.
					mBeaconManagerAdapter.bi.set(mBeaconManagerAdapter.bi.indexOf(mCurrentBeacon), newSettingBriefTrackerInfo);
					mRspBriefBeaconInfo.bi = mBeaconManagerAdapter.bi ;

					// The whole edited list is serialized as JSON into the cached reply's bytes,
					// keyed by the login user.
					VolleyHttpRsp volleyHttpRspFromCache = DataCacheFactory.getBeaconBriefCache().get(PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE)) ;
					if(volleyHttpRspFromCache != null) {
						volleyHttpRspFromCache.setRspData(mGson.toJson(mRspBriefBeaconInfo).getBytes());
					}
					DataCacheFactory.getBeaconBriefCache().put(PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE), volleyHttpRspFromCache);
					break ;
				default : break ;
				}
			break ;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Closed at the end of the first successful reply, on a failed reply, or in onStop.
		mProgressDialog.show() ;
		VolleyHttpRsp volleyHttpRspFromCache = DataCacheFactory.getBeaconBriefCache().get(PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE)) ;
		if(volleyHttpRspFromCache != null) {
			Bundle bundle = new Bundle() ;
			bundle.putParcelable(IPCConstants.HTTP_RSP,volleyHttpRspFromCache);
			// A cached reply goes through the receiver with code 0 and reaches onHttpResultReceive
			// just as a network reply would.
			mHttpRspReceiver.send(0, bundle);
		} else {
			mReadBriefBeaconInfo = new ReadBriefBeaconInfo() ;
			mReadBriefBeaconInfo.type = 0 ;
			mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mReadBriefBeaconInfo).getBytes(),
					Urls.READ_BEACON_BRIEF, IPCConstants.CONTENT_TYPE_JSON, false);
			mHttpIntent =  HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
			startService(mHttpIntent);			
		}

		// The tracker list loads the same way; it feeds the bind dialog.
		VolleyHttpRsp volleyHttpRspFromCache1 = DataCacheFactory.getTrackerBriefCache().get(PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE)) ;
		if(volleyHttpRspFromCache1 != null) {
			Bundle bundle1 = new Bundle() ;
			bundle1.putParcelable(IPCConstants.HTTP_RSP,volleyHttpRspFromCache1);
			mHttpRspReceiver.send(0, bundle1);
		} else {
			ReadTrackerBrief mReadTrackerBrief = new ReadTrackerBrief();
			mReadTrackerBrief.type = 0 ;
			mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mReadTrackerBrief).getBytes(),
					Urls.READ_TRACKER_BRIEF, IPCConstants.CONTENT_TYPE_JSON, false);
			mHttpIntent =  HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
			startService(mHttpIntent);			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		// Leaves no progress dialog showing while the activity is stopped.
		if(mProgressDialog.isShowing()) {
			mProgressDialog.dismiss() ;		
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Both items appear for every row; the chosen row comes from the menu info position.
		menu.add(0, DELETE_BEACON_MENU_ID,0, this.getResources().getString(R.string.str_beacon_delete));
		menu.add(0, BIND_BEACON_MENU_ID,0, this.getResources().getString(R.string.str_bind_beacon)); 		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);

		AdapterView.AdapterContextMenuInfo menuInfo = 
				(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if(item.getItemId() == DELETE_BEACON_MENU_ID) {
			// Captured as final so this delete's reply handler still knows its bcid even if other
			// deletes are pending.
			final int deleteBcid = mBeaconManagerAdapter.bi.get(menuInfo.position).getBcid() ;
			// This delete's own receiver hands its reply the bcid it was sent for.
			HttpRspReceiver deleteRspReceiver = new HttpRspReceiver(new Handler());
			deleteRspReceiver.setIHttpResultReceiverListener(new IHttpResultReceiver() {
				@Override
				public void onHttpResultReceive(int resultCode, Bundle resultData) {
					// Set just before forwarding so the DELETE_BEACON branch of the shared handler
					// removes this delete's row.
					mDeleteBcid = deleteBcid ;
					ActBeaconManager.this.onHttpResultReceive(resultCode, resultData);
				}
			});
			DeleteBeaconDevice mDeleteBeaconDevice = new DeleteBeaconDevice() ;
			mDeleteBeaconDevice.beaconList = new ArrayList<Integer>() ;
			mDeleteBeaconDevice.beaconList.add(deleteBcid) ;
			mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mDeleteBeaconDevice).getBytes(),
					Urls.DELETE_BEACON, IPCConstants.CONTENT_TYPE_JSON, false);
			mHttpIntent =  HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, deleteRspReceiver);
			startService(mHttpIntent);
		} 

		if(item.getItemId() == BIND_BEACON_MENU_ID) {
			// the tracker list may not be loaded yet
			if(mTrackerTidArr != null && mTrackerTidArr.length != 0) {
				// mCurrentBeacon is set right after show(), before the user can press confirm,
				// which reads it.
				mDialogTrackerNickName.show() ;
				mCurrentBeacon = mBeaconManagerAdapter.bi.get(menuInfo.position) ;
			} else {
				Toast.makeText(ActBeaconManager.this, getResources().getString(R.string.str_notracker),Toast.LENGTH_SHORT).show(); 
			}
		}
		// Returning false lets normal menu processing go on.
		return false;
	}

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		VolleyHttpRsp volleyHttpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);

		// Every reply is first parsed as RspResult to check its result code whatever its URL; on
		// failure the error text is shown, the dialog closes and no list changes.
		RspResult mRspResult = mGson.fromJson(new String(volleyHttpRsp.getRspData()), RspResult.class);

		if(!ErrorCodeHandler.isSuccess(mRspResult.getResult())) {
			Toast.makeText(this, ErrorCodeHandler.getErrorMessage(mRspResult.getResult()), Toast.LENGTH_SHORT).show();
			if(mProgressDialog.isShowing()) {
				mProgressDialog.dismiss() ;	
			}
			return ;
		}

		if(volleyHttpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_BEACON_BRIEF)) {
			Log.d(TAG, "READ_BEACON_BRIEF") ;
			// Parses the reply as RspBriefBeaconInfo.
			mRspBriefBeaconInfo = new Gson().fromJson(new String(volleyHttpRsp.getRspData()), RspBriefBeaconInfo.class) ;

			// The parsed list becomes the adapter's own list, and the adapter is attached only
			// here, after bi is set.
			mBeaconManagerAdapter.bi = mRspBriefBeaconInfo.bi ;
			mLVbeaconList.setAdapter(mBeaconManagerAdapter) ;
			mBeaconManagerAdapter.notifyDataSetChanged() ;

			// Caching the reply under the login user lets the next onResume skip the request; a
			// reply that came from the cache is put back as well.
			DataCacheFactory.getBeaconBriefCache().put(PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE), volleyHttpRsp);
		}

		if(volleyHttpRsp.getWhichUrl().equalsIgnoreCase(Urls.DELETE_BEACON)) {
			// Removes the row of the bcid this reply's delete was sent for.
			for (int i = 0 ; i < mBeaconManagerAdapter.bi.size() ; i++) {
				if (mBeaconManagerAdapter.bi.get(i).getBcid() == mDeleteBcid) {
					mBeaconManagerAdapter.bi.remove(i) ;
				}
			}
			// Shares the adapter's list so the JSON written into the cached reply below no longer
			// holds the removed row.
			mRspBriefBeaconInfo.bi = mBeaconManagerAdapter.bi ;
			mBeaconManagerAdapter.notifyDataSetChanged() ;

			VolleyHttpRsp volleyHttpRspFormCache = DataCacheFactory.getBeaconBriefCache().get(PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE)) ;
			if(volleyHttpRspFormCache != null) {
				volleyHttpRspFormCache.setRspData(mGson.toJson(mRspBriefBeaconInfo).getBytes());			
			}  
			Toast.makeText(ActBeaconManager.this, getResources().getString(R.string.str_delete),Toast.LENGTH_SHORT).show();
		}

		if(volleyHttpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_TRACKER_BRIEF)) {
			RspReadBriefTrackerInfo mRspReadBriefTrackerInfo = new Gson().fromJson(new String(volleyHttpRsp.getRspData()), RspReadBriefTrackerInfo.class) ;
			// Keeps only trackers with isOwn true; e.g. trackers A (own), B (not own), C (own)
			// give nickname and tid arrays of length 2 holding A and C.
			int finalSize = 0 ;
			ArrayList<String> mArrayListNickname = new ArrayList<String>() ;
			ArrayList<Integer> mArrayListTid = new ArrayList<Integer>() ;
			for(BriefTrackerInfo mBriefTrackerInfo:mRspReadBriefTrackerInfo.ti)  {
				if(mBriefTrackerInfo.isOwn == true) {
					finalSize++ ;
					mArrayListNickname.add(mBriefTrackerInfo.nickname) ;
					mArrayListTid.add(mBriefTrackerInfo.tid) ;
				}
			}

			mTrackerNickNameArr = new String[finalSize];
			mTrackerTidArr = new int[finalSize] ;
			for(int i = 0 ; i < finalSize ;i++ ) {
				mTrackerNickNameArr[i] = mArrayListNickname.get(i) ;
				mTrackerTidArr[i] = mArrayListTid.get(i) ;
			}

			// Matches the dialog's preselected item 0, so confirming without a choice binds to the
			// first owned tracker.
			if(mTrackerTidArr.length != 0 ) {
				mCurrnetTid = mTrackerTidArr[0] ;
			}
			int checkedItem = 0 ;
			// Rebuilt from the shared builder on each tracker reply, with the arrays just made.
			mDialogTrackerNickName = mAlertDialogBuilder
					.setTitle(this.getResources().getString(R.string.str_owned))
					.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							mHttpIntent = new Intent() ;
							BindBeaconDevice mBindBeaconDevice = new BindBeaconDevice() ;
							mBindBeaconDevice.tid = mCurrnetTid ;
							mBindBeaconDevice.bcid = mCurrentBeacon.getBcid() ;
							// A beacon the user does not own is bound as a reference (type 1,
							// isRef true); an owned one is sent as type 0, isRef false.
							if(mCurrentBeacon.isOwn() == false) {
								mBindBeaconDevice.type = 1 ;
								mBindBeaconDevice.isRef = true;
							} else {
								mBindBeaconDevice.type = 0 ;
								mBindBeaconDevice.isRef = false;
							}

							mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mBindBeaconDevice).getBytes(),
									Urls.BIND_BEACN, IPCConstants.CONTENT_TYPE_JSON, false);
							// The bind reply comes back through the shared receiver and only shows
							// a success toast.
							mHttpIntent =  HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
							startService(mHttpIntent);		    
						}
					})
					.setSingleChoiceItems(mTrackerNickNameArr, checkedItem,
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// which indexes the nickname array, so it picks the tid at the same
							// index.
							mCurrnetTid = mTrackerTidArr[which] ;
							Log.d(TAG, "mCurrnetTid:" + mCurrnetTid) ;
						}
					}).create();
		}

		if(volleyHttpRsp.getWhichUrl().equalsIgnoreCase(Urls.BIND_BEACN)) {
			Toast.makeText(this, this.getResources().getString(R.string.str_updatesuccess), Toast.LENGTH_SHORT).show();
		}

		// Closes the dialog after any successful reply, even while the other load started in
		// onResume is still pending.
		if(mProgressDialog.isShowing()) {
			mProgressDialog.dismiss() ;		
		}
	}
}
