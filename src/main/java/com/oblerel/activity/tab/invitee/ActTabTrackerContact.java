/*
 * Shows the member and SMS invitees of one tracker in a sectioned list and lets the user open, add
 * or delete them. onResume starts two reads and answers each from the per-tracker cache or by
 * starting the HTTP service. Every reply, cached or from the network, arrives in
 * onHttpResultReceive, which stores the parsed response and counts down mPendingReads; when both
 * reads are in, mUiHandler builds the rows. A context-menu delete sends a request and, on success,
 * removes the entry from the parsed response, the list and the cached reply. Returning from an add
 * screen with a result evicts both caches.
 */
package com.oblerel.activity.tab.invitee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblerel.data.tracker.DeleteMemInvitee;
import com.oblerel.data.tracker.DeleteSmsInvitee;
import com.oblerel.data.tracker.MemberInviteePrivilege;
import com.oblerel.data.tracker.ReadMemberInvitees;
import com.oblerel.data.tracker.ReadSmsInvitees;
import com.oblerel.data.tracker.RspMemberInvitees;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.data.tracker.RspSmsInvitees;
import com.oblerel.data.tracker.SmsInviteePrivilege;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.DataCacheFactory;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

import java.util.ArrayList;

public class ActTabTrackerContact extends Activity implements IHttpResultReceiver{
	private final String TAG = "ActTabTrackerContact";
	/**
	 * Tracker id from the launching intent; it is sent in every request and, as a string, is the
	 * key into both caches.
	 */
	private int mTid;
	/* req data */
	private ReadMemberInvitees mReadMemberInvitees;
	private ReadSmsInvitees mReadSmsInvitees;
	private DeleteMemInvitee mDeleteMemInvitee;
	private DeleteSmsInvitee mDeleteSmsinvitee;
	/* intent */
	private Intent mIntent;
	private HttpRspReceiver mHttpRspReceiver;
	/* rsp data */
	private Gson mGson;
	/**
	 * Parsed read replies; list rows point into their invitees lists by index, and successful
	 * deletes remove entries from them.
	 */
	private RspMemberInvitees mRspMemberInvitees;
	private RspSmsInvitees mRspSmsInvitees;
	/* UI resource */
	private ImageButton mImgBtnAddMem, mImgBtnAddSMS;
	private ListView mLVinvitees = null;
	private ArrayList<InviteeItem> mInviteeItemList = null;
	private InviteeListAdapter mInviteeListAdapter = null;
	private LinearLayout mLoadingLayout;
	/**
	 * Request codes for the two add screens; onActivityResult treats both the same way.
	 */
	private static final int REQ_CREATE_MEM_INVITEE = 0;
	private static final int REQ_CREATE_SMS_INVITEE = 1;
	private static final int COMPLETE_READ_MEM_INVITEES = 0;
	/**
	 * Message code posted by whichever successful read reply completes the pair, whatever order
	 * the two arrive in.
	 */
	private static final int COMPLETE_READ_SMS_INVITEES = 1;
	private static final int  MENU_ITEM_ID_DELETE_INVITEES = 1;
	private Intent mHttpIntent;
	private VolleyHttpReq mVolleyHttpReq;
	
	/**
	 * List position of the row chosen in the context menu; the delete reply branches read it to
	 * find the row and the response entry to remove.
	 */
	private int currnetSelectPos; //for deleteing
	private int mPendingReads; // reads of this resume whose replies have not arrived yet

	/**
	 * The list is built once both the member and the SMS reads of a resume have completed,
	 * whichever order their replies (network or cache) arrive in.
	 */
	Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case COMPLETE_READ_SMS_INVITEES:
					Log.d(TAG, "COMPLETE_READ_SMS_INVITEES");
					// Rows are rebuilt from scratch: a member header, one row per member, an SMS
					// header, then one row per SMS invitee. Headers carry original position -1 and
					// every other row carries its index in its response list.
					mInviteeItemList = new ArrayList<InviteeItem>();
	        		InviteeItem headerMem = new InviteeItem(IPCConstants.INVITEE_TYPE_MEM, null, null, 0,-1);
	    	    	headerMem.setHeader(true);
	        		mInviteeItemList.add(headerMem);
	        		for(MemberInviteePrivilege memInvitee : mRspMemberInvitees.invitees) {
	        			// idx is kept on the row so clicks and deletes can reach the full record
	        			// in mRspMemberInvitees.
	        			int idx = mRspMemberInvitees.invitees.indexOf(memInvitee);
	        			mInviteeItemList.add(new InviteeItem(IPCConstants.INVITEE_TYPE_MEM, memInvitee.getNickname(), 
	        					memInvitee.getUserName(), memInvitee.getStatus(),idx));
	        		}
	        		InviteeItem headerSms = new InviteeItem(IPCConstants.INVITEE_TYPE_SMS, null, null, 0,-1);
	    	    	headerSms.setHeader(true);
	        		mInviteeItemList.add(headerSms);
					for(SmsInviteePrivilege smsInvitee : mRspSmsInvitees.invitees) {
						StringBuilder phoneNum = new StringBuilder();
						int idx = mRspSmsInvitees.invitees.indexOf(smsInvitee);
						// The displayed number is "+" followed by the country code and the local
						// number, e.g. 1 and 5550100 give "+15550100".
						phoneNum.append("+").append(smsInvitee.getPhoneNumber().countryCode)
								.append(smsInvitee.getPhoneNumber().localNumber);
						mInviteeItemList.add(new InviteeItem(IPCConstants.INVITEE_TYPE_SMS, smsInvitee.getRealName(), phoneNum.toString(), 0,idx));
					}
					
					// Each rebuild hides the loading layout and replaces any earlier adapter and
					// click listener with new ones.
					mLoadingLayout.setVisibility(View.GONE);
					mInviteeListAdapter = new InviteeListAdapter(mInviteeItemList, ActTabTrackerContact.this);
					mLVinvitees.setAdapter(mInviteeListAdapter);
					mLVinvitees.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Bundle bundle = new Bundle();
							// Header rows do nothing on click. Other rows pass the tracker id, the
							// type and the full invitee as JSON to ActInviteeSetting, looked up
							// through the row's original position.
							if(!mInviteeItemList.get(position).isHeader){
		        				bundle.putInt(IPCConstants.TRACKER_ID, mTid);
		        				bundle.putInt(IPCConstants.INVITEE_TYPE, mInviteeItemList.get(position).getInvteeType());
		        				int idx = mInviteeItemList.get(position).getOriginalPosition();
		        				if(mInviteeItemList.get(position).getInvteeType() == IPCConstants.INVITEE_TYPE_MEM) {
		        					bundle.putString(IPCConstants.TRACKER_INVITEE_INFO, mGson.toJson(mRspMemberInvitees.invitees.get(idx)));
		        				}
		        				if(mInviteeItemList.get(position).getInvteeType() == IPCConstants.INVITEE_TYPE_SMS) {
		        					bundle.putString(IPCConstants.TRACKER_INVITEE_INFO, mGson.toJson(mRspSmsInvitees.invitees.get(idx)));
		        				}
		        				// Move to the invitee setting page
		        				Intent intent = new Intent();
		        				intent.putExtras(bundle);
		        				intent.setClass(ActTabTrackerContact.this, ActInviteeSetting.class);
		        				// Started without a request code, so returning from an edit does
		        				// not pass through onActivityResult and the caches are kept.
		        				startActivity(intent);
		        			}
						}
					});

					mInviteeListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {	// onCreate		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_tracker_contact);
		Log.d(TAG, "onCreate");
		// Replies reach onHttpResultReceive through this receiver, which is handed to each service
		// request and also fed cached replies.
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		mHttpRspReceiver.setIHttpResultReceiverListener(this);
		mGson = new Gson();
		mIntent = this.getIntent();
		if(mIntent == null){
			finish();
		}
        // mTid comes from the TRACKER_ID extra; Bundle.getInt yields 0 when that key is absent.
        Bundle bundle = mIntent.getExtras();
        Log.d(TAG, "Get TID: "+bundle.getInt(IPCConstants.TRACKER_ID));
        mTid = bundle.getInt(IPCConstants.TRACKER_ID);
		mLVinvitees = (ListView)findViewById(R.id.listViewConatcts);
		mLoadingLayout = (LinearLayout)findViewById(R.id.fullscreen_loading_indicator);
		mLoadingLayout.setVisibility(View.GONE);
		/* Add member invitee button */
		mImgBtnAddMem = (ImageButton)findViewById(R.id.imgBtnAddGroup);
		// Both add buttons open ActInviteeSetting with only the tracker id and type, and wait for
		// a result so onActivityResult can drop the caches.
		mImgBtnAddMem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt(IPCConstants.TRACKER_ID, mTid);
				bundle.putInt(IPCConstants.INVITEE_TYPE, IPCConstants.INVITEE_TYPE_MEM);
				intent.putExtras(bundle);
				intent.setClass(ActTabTrackerContact.this, ActInviteeSetting.class);
				startActivityForResult(intent, REQ_CREATE_MEM_INVITEE);
			}
		});
		/* Add SMS invitee button */
		mImgBtnAddSMS = (ImageButton)findViewById(R.id.imgBtnEmerg); 
		mImgBtnAddSMS.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt(IPCConstants.TRACKER_ID, mTid);
				bundle.putInt(IPCConstants.INVITEE_TYPE, IPCConstants.INVITEE_TYPE_SMS);
				intent.putExtras(bundle);
				intent.setClass(ActTabTrackerContact.this, ActInviteeSetting.class);
				startActivityForResult(intent, REQ_CREATE_SMS_INVITEE);
			}
		});
		
		//bind list view for context menu
        registerForContextMenu(mLVinvitees);
	}	// end of onCreate
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d(TAG, "onActivityResult");
		// Any result other than RESULT_CANCELED from an add screen evicts both caches, since
		// either list may have changed. onActivityResult runs before onResume, so the reads that
		// follow go to the network.
		if(resultCode != RESULT_CANCELED){
			switch (requestCode) {
				case REQ_CREATE_SMS_INVITEE:
				case REQ_CREATE_MEM_INVITEE:
					DataCacheFactory.getTrackerMemIviteeCache().evictAll();
					DataCacheFactory.getTrackerSmsIviteeCache().evictAll();
				break;
			}
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		Intent mHttpIntent;
		// Two reads are outstanding per resume. Each successful read reply subtracts one, and the
		// reply that brings the count to 0 posts the rebuild.
		mPendingReads = 2;
		//rsp member from the cache
		VolleyHttpRsp volleyHttpRsp = DataCacheFactory.getTrackerMemIviteeCache().get(String.valueOf(mTid));
		// A cached reply is sent through the same receiver as a network one, so
		// onHttpResultReceive handles both paths alike.
		if(volleyHttpRsp != null) {
			Bundle httpBundle = new Bundle();
			httpBundle.putParcelable(IPCConstants.HTTP_RSP, volleyHttpRsp);
			mHttpRspReceiver.send(0, httpBundle);
		} else {
			mReadMemberInvitees = new ReadMemberInvitees();
			mReadMemberInvitees.setTid(mTid);
			mVolleyHttpReq = VolleyReqFactory.getHttpReq(
					IPCConstants.HTTP_POST,
					new Gson().toJson(mReadMemberInvitees).getBytes(),
					Urls.READ_INVITEES_MEMBER,
					IPCConstants.CONTENT_TYPE_JSON,
					true);
			mHttpIntent = 
					HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
			startService(mHttpIntent);			
		}
		//rsp sms from the cache
		 volleyHttpRsp = DataCacheFactory.getTrackerSmsIviteeCache().get(String.valueOf(mTid));		
		if(volleyHttpRsp != null){
			Bundle httpBundle = new Bundle();
			httpBundle.putParcelable(IPCConstants.HTTP_RSP, volleyHttpRsp);
			mHttpRspReceiver.send(0, httpBundle);
		} else {
			mReadSmsInvitees = new ReadSmsInvitees();
			mReadSmsInvitees.setTid(mTid);	
			mVolleyHttpReq = VolleyReqFactory.getHttpReq(
					IPCConstants.HTTP_POST, 
					new Gson().toJson(mReadSmsInvitees).getBytes(), 
					Urls.READ_INVITEES_SMS, 
					IPCConstants.CONTENT_TYPE_JSON, 
					true);
			mHttpIntent =
					HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
			startService(mHttpIntent);
		}		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}
		
	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		// Every reply is first parsed as RspResult to check its result code. A failure only shows
		// a toast and leaves mPendingReads and the lists as they are.
		VolleyHttpRsp volleyHttpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);
		RspResult mRspResult = new Gson().fromJson(new String(volleyHttpRsp.getRspData()), RspResult.class);
		if(! ErrorCodeHandler.isSuccess(mRspResult.getResult())) {
			Toast.makeText(this, ErrorCodeHandler.getErrorMessage(mRspResult.getResult()), Toast.LENGTH_SHORT).show();
		} else{ /* process correct result */		
			// The URL the reply came from selects the branch. The raw reply is cached under the
			// tracker id, and counting down here lets the member and SMS reads finish in either
			// order.
			if(volleyHttpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_INVITEES_MEMBER)) {
				Log.d(TAG, "READ_INVITEES_MEMBER");
				DataCacheFactory.getTrackerMemIviteeCache().put(String.valueOf(mTid), volleyHttpRsp);


				mRspMemberInvitees = mGson.fromJson(new String(volleyHttpRsp.getRspData()), RspMemberInvitees.class);
				if(--mPendingReads == 0) mUiHandler.sendEmptyMessage(COMPLETE_READ_SMS_INVITEES);
			}
			if(volleyHttpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_INVITEES_SMS)) {
				Log.d(TAG, "READ_INVITEES_SMS");
				mRspSmsInvitees = mGson.fromJson(new String(volleyHttpRsp.getRspData()), RspSmsInvitees.class);
				DataCacheFactory.getTrackerSmsIviteeCache().put(String.valueOf(mTid), volleyHttpRsp);
				if(--mPendingReads == 0) mUiHandler.sendEmptyMessage(COMPLETE_READ_SMS_INVITEES);
			}
			if(volleyHttpRsp.getWhichUrl().equalsIgnoreCase(Urls.DELETE_INVITEES_SMS)) {
				Log.d(TAG, "DELETE_INVITEES_SMS");
				Toast.makeText(this, getResources().getString(R.string.str_done), Toast.LENGTH_SHORT).show();
				
				//sync cache
				int originalSmsInviteePosition = mInviteeListAdapter.items.get(currnetSelectPos).getOriginalPosition();
				mRspSmsInvitees.invitees.remove(originalSmsInviteePosition);
				mInviteeListAdapter.items.remove(currnetSelectPos);
				shiftPositionsAfter(IPCConstants.INVITEE_TYPE_SMS, originalSmsInviteePosition);
				
				// The cached reply gets the re-serialised response, so a later resume served from
				// cache shows the list without the deleted invitee. With no cached entry, the next
				// resume reads from the network.
				VolleyHttpRsp volleyHttpRspFromCache = DataCacheFactory.getTrackerSmsIviteeCache().get(String.valueOf(mTid));
				if(volleyHttpRspFromCache != null){
					volleyHttpRspFromCache.setRspData(mGson.toJson(mRspSmsInvitees).getBytes());
				}
				mInviteeListAdapter.notifyDataSetChanged();
			}
			if(volleyHttpRsp.getWhichUrl().equalsIgnoreCase(Urls.DELETE_INVITEES_MEM)){
				Log.d(TAG, "DELETE_INVITEES_MEM");
				Toast.makeText(this, getResources().getString(R.string.str_done), Toast.LENGTH_SHORT).show();
				
				// sync cache
				int originalMemInviteePosition = mInviteeListAdapter.items.get(currnetSelectPos).getOriginalPosition();
				mRspMemberInvitees.invitees.remove(originalMemInviteePosition);
				mInviteeListAdapter.items.remove(currnetSelectPos);
				shiftPositionsAfter(IPCConstants.INVITEE_TYPE_MEM, originalMemInviteePosition);
				
				VolleyHttpRsp volleyHttpRspFromCache = DataCacheFactory.getTrackerMemIviteeCache().get(String.valueOf(mTid));
				if(volleyHttpRspFromCache != null){
					volleyHttpRspFromCache.setRspData(mGson.toJson(mRspMemberInvitees).getBytes());
				}
				mInviteeListAdapter.notifyDataSetChanged();
			}		
		}
	}
	/** The rows of that type after a deleted one now sit one place earlier in their response list. */
	private void shiftPositionsAfter(int invteeType, int removedPosition) {
		// Example: SMS rows at positions 0, 1 and 2; removing 1 moves the row at 2 to 1. Member
		// rows and header rows (-1) stay as they are.
		for(InviteeItem item : mInviteeListAdapter.items) {
			if(item.getInvteeType() == invteeType && item.getOriginalPosition() > removedPosition)
				item.setOriginalPosition(item.getOriginalPosition() - 1);
		}
	}
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {//create context menu
    	super.onCreateContextMenu(menu, v, menuInfo);
    	 AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
    	// Only non-header rows get the delete entry, so the selection handler is reached only for
    	// invitee rows.
    	if(mInviteeItemList.get(info.position).isHeader == false){
	    	menu.add(0, MENU_ITEM_ID_DELETE_INVITEES, 0, getResources().getString(R.string.str_delete));
    	}    	
    }
	@Override
    public boolean onContextItemSelected(MenuItem item){ //handle the item selected for deleting invitees
        AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo)item.getMenuInfo();
        // idx is the row's index into its response list; members are deleted by uid, and SMS
        // invitees by phone number.
        int idx = mInviteeItemList.get(menuInfo.position).
        		getOriginalPosition();
        switch(item.getItemId()){
            case MENU_ITEM_ID_DELETE_INVITEES:
            	if(mInviteeItemList.get(menuInfo.position).invteeType == IPCConstants.INVITEE_TYPE_MEM) { 
            		mDeleteMemInvitee = new DeleteMemInvitee(mTid,
            				mRspMemberInvitees.invitees.get(idx).getUid());
            		mVolleyHttpReq = VolleyReqFactory.getHttpReq(
            				IPCConstants.HTTP_POST, 
            				new Gson().toJson(mDeleteMemInvitee).getBytes(), 
            				Urls.DELETE_INVITEES_MEM, 
            				IPCConstants.CONTENT_TYPE_JSON, 
            				false);
            		mHttpIntent =
            				HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
            		startService(mHttpIntent);            		
            	}
            	if(mInviteeItemList.get(menuInfo.position).invteeType == IPCConstants.INVITEE_TYPE_SMS) { 
            		mDeleteSmsinvitee = new DeleteSmsInvitee(mTid, mRspSmsInvitees.invitees.get(idx).getPhoneNumber());
            		mVolleyHttpReq = VolleyReqFactory.getHttpReq(
            				IPCConstants.HTTP_POST, 
            				new Gson().toJson(mDeleteSmsinvitee).getBytes(), 
            				Urls.DELETE_INVITEES_SMS, 
            				IPCConstants.CONTENT_TYPE_JSON, 
            				false);
            		mHttpIntent =
            				HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
            		startService(mHttpIntent);
            	}
            break;
        }
        // The delete reply branches in onHttpResultReceive read this position to find the row to
        // remove.
        currnetSelectPos = menuInfo.position;
        return super.onContextItemSelected(item);
    }

}
