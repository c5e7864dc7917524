/*
 * Shows a list of notifications built from five server queries sent on each resume: unread alerts,
 * invited events with pending and removed status, and inviting events with accepted and rejected
 * status. Each request is started as a service intent that carries mHttpRspReceiver. Results come
 * back to onHttpResultReceive, which picks the response type by the URL it came from and appends a
 * header and rows to mNotificationList, the list the adapter reads. Each of the two invitation
 * URLs is queried twice, so a flag per section keeps its header from being added twice. Tapping an
 * alert row opens ActTracingMap for that tracker.
 */
package com.oblerel.activity.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblerel.data.tracker.AlertSummary;
import com.oblerel.data.tracker.InvitedSummary;
import com.oblerel.data.tracker.InvitingSummary;
import com.oblerel.data.tracker.ReadInvitedSummaries;
import com.oblerel.data.tracker.ReadInvitingSummaries;
import com.oblerel.data.tracker.RspAlertSummaries;
import com.oblerel.data.tracker.RspInvitedSummaries;
import com.oblerel.data.tracker.RspInvitingSummaries;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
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

public class ActNotification extends Activity implements IHttpResultReceiver{

	private final String TAG = "ActNotification";
	/**
	 * Section codes stored on each NotificationItem; the click listener acts only on rows of
	 * NOTIFICATION_TYPE_UNREAD_ALERT.
	 */
	private static final int NOTIFICATION_TYPE_UNREAD_ALERT = 0;
	private static final int NOTIFICATION_TYPE_INVITEE_EVENT = 1;
	private static final int NOTIFICATION_TYPE_INVITER_EVENT = 2;
	private LinearLayout mLoadingLayout;
	private LinearLayout mNoEventLayout;
	private ListView mListViewNotify = null;
	/**
	 * Each request object is serialized once per status; setInvitingStatus changes it between the
	 * two sends in onResume.
	 */
	private ReadInvitingSummaries mReadInvitingSummaries;
	private ReadInvitedSummaries mReadInvitedSummaries;
	private RspInvitedSummaries mRspInvitedSummaries;
	private RspInvitingSummaries mRspInvitingSummaries;
	private RspAlertSummaries mRspAlertSummaries;
	/**
	 * Shared by reference with mNotificationListAdapter, so every change to it has to be followed
	 * by notifyDataSetChanged.
	 */
	private ArrayList<NotificationItem> mNotificationList;
	private LayoutInflater mLayoutInflater; 
	private NotificationListAdapter mNotificationListAdapter;
	private Gson mGson;
	private VolleyHttpReq mVolleyHttpReq;
	private Intent mHttpIntent;
	private HttpRspReceiver mHttpRspReceiver;
	/**
	 * Set by the first non-empty response for the section and cleared in onResume, so the two
	 * responses that feed one section get one header between them.
	 */
	private boolean isSetInviteeHeader;
	private boolean isSetInviterHeader;
	
	/**
	 * One list row, either a header with only headerName set and tid -1, or an event row with
	 * title, content, status and tracker id; type records the section it belongs to.
	 */
	private class NotificationItem
	{
		boolean isHeader;
		private String headerName;
		private String title;
		private String content;
		private String status;
		private int tid;
		private int type;
		public NotificationItem(boolean isHeader, String headerName,int type, String title,
				String content, String status, int tid)
		{
			this.headerName = headerName;
			this.type = type;
			this.isHeader = isHeader;
			this.title = title;
			this.content = content;
			this.status = status;
			this.tid = tid;
		}
		public boolean isHeader()
		{
			return this.isHeader;
		}
		public String getHeaderName()
		{return this.headerName;}
		public String getTitle()
		{return this.title;}
		public String getContent()
		{return this.content;}
		public String getStatus()
		{return this.status;}
		public int getTid()
		{return this.tid;}
		public int getType()
		{return this.type;}
	}
	
	/**
	 * Rows are read by position straight from items, so code such as the click listener reads
	 * mNotificationList rather than getItem, which returns null.
	 */
	private class NotificationListAdapter extends BaseAdapter 
	{
		ArrayList<NotificationItem> items;
		public NotificationListAdapter(ArrayList<NotificationItem> items) 
		{ this.items = items; }
		@Override
		public int getCount() { return items.size(); }
		@Override
		public Object getItem(int position) { return null; }
		@Override
		public long getItemId(int position) { return 0; }
		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			if (items.get(position).isHeader())
			{
				View view = mLayoutInflater.inflate(R.layout.list_header, null);
				TextView tVname = (TextView) view.findViewById(R.id.list_header_title);
	            tVname.setText(items.get(position).getHeaderName());
	            return view;
			}
		
			else
			{
	            View view = mLayoutInflater.inflate(R.layout.customlistitem, null);
	            TextView tVitem = (TextView) view.findViewById(R.id.TV_ITEM);
	            TextView tVcontent = (TextView) view.findViewById(R.id.TV_CONTENT);
	            TextView tVstatus = (TextView) view.findViewById(R.id.TV_STATUS);
	            tVitem.setText(items.get(position).getTitle());
	            tVcontent.setText(items.get(position).getContent());
	            tVstatus.setText(items.get(position).getStatus());
	            return view;
	            	
	        } 
		}  
	}; 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mNotificationList = new ArrayList<NotificationItem>();
        
        // The adapter inflates rows with this, so it is set before the adapter is attached to the
        // list.
        mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHttpRspReceiver = new HttpRspReceiver(new Handler());
        // Routes the result of every request started in onResume to onHttpResultReceive.
        mHttpRspReceiver.setIHttpResultReceiverListener(this);
        mGson = new Gson();
        mNotificationListAdapter = new NotificationListAdapter(mNotificationList);
        
        mLoadingLayout = (LinearLayout)findViewById(R.id.fullscreen_loading_indicator);
        mLoadingLayout.setVisibility(View.GONE);
        mNoEventLayout = (LinearLayout)findViewById(R.id.fullscreen_noevent_indicator);
        mNoEventLayout.setVisibility(View.GONE);
        mListViewNotify = (ListView) findViewById(R.id.listViewNotification);
        mListViewNotify.setAdapter(mNotificationListAdapter);
        mListViewNotify.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id)
					{
						// Header rows and invitation rows ignore taps; an alert row passes its tid
						// under TRACKER_ID.
						if (!mNotificationList.get(position).isHeader() && (mNotificationList.get(position).getType() == NOTIFICATION_TYPE_UNREAD_ALERT))
						{
							Log.d(TAG, ""+mNotificationList.get(position).getTid());
							int tid = mNotificationList.get(position).getTid();
							
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt(IPCConstants.TRACKER_ID, tid);
							intent.putExtras(bundle);
							intent.setClass(ActNotification.this, ActTracingMap.class);
			                startActivity(intent);
						}
					}
				});
       
        // Opening this screen sets the new-notification preference to no.
        PrefsUtil.setPrefs(IPCConstants.PREF_IS_NOTIFY_NEW, IPCConstants.PREF_NO);
    }
	@Override
	protected void onResume(){
		super.onResume();
		Log.d(TAG, "onResume");
		// Old rows are dropped and the view refreshed before the new requests go out, so each
		// resume rebuilds the whole list from fresh responses.
		mNotificationList.clear();
		// the list is rebuilt, so the section headers have to be added again
		isSetInviteeHeader = false;
		isSetInviterHeader = false;
		mNotificationListAdapter.notifyDataSetChanged();
		
		// The alert query sends a body of one space instead of JSON.
		mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST
				, " ".getBytes()
				, Urls.READ_UNREAD_ALERTS 
				, IPCConstants.CONTENT_TYPE_JSON
				, false);
		
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
		startService(mHttpIntent);

		// The JSON is taken by toJson before setInvitingStatus switches this object to
		// INVITER_REMOVED, so the two requests carry different statuses.
		mReadInvitedSummaries = new ReadInvitedSummaries(true, IPCConstants.INVITER_PENDING);
		mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST
				, new Gson().toJson(mReadInvitedSummaries).getBytes()
				, Urls.READ_INVITED_EVENT
				, IPCConstants.CONTENT_TYPE_JSON 
				, false);
		
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
		startService(mHttpIntent);
		
		mReadInvitedSummaries.setInvitingStatus(IPCConstants.INVITER_REMOVED);
		mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST
				, new Gson().toJson(mReadInvitedSummaries).getBytes()
				, Urls.READ_INVITED_EVENT
				, IPCConstants.CONTENT_TYPE_JSON 
				, false);
		
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
		startService(mHttpIntent);
		
		// Same reuse as the invited query: INVITEE_ACCEPTED is serialized first, then the object
		// is set to INVITEE_REJECTED for the second request.
		mReadInvitingSummaries = new ReadInvitingSummaries(true, IPCConstants.INVITEE_ACCEPTED);
		mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST
				, new Gson().toJson(mReadInvitingSummaries).getBytes()
				, Urls.READ_INVITING_EVENT
				, IPCConstants.CONTENT_TYPE_JSON 
				, false);
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
		startService(mHttpIntent);
		
		mReadInvitingSummaries.setInvitingStatus(IPCConstants.INVITEE_REJECTED);
		mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST
				, new Gson().toJson(mReadInvitingSummaries).getBytes()
				, Urls.READ_INVITING_EVENT
				, IPCConstants.CONTENT_TYPE_JSON 
				, false);
		
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
		startService(mHttpIntent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		VolleyHttpRsp httpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);
		RspResult mRspResult = new Gson().fromJson(new String(httpRsp.getRspData()), RspResult.class);
		if (!ErrorCodeHandler.isSuccess(mRspResult.getResult())){
			Toast.makeText(this, ErrorCodeHandler.getErrorMessage(mRspResult.getResult()),
					Toast.LENGTH_SHORT).show();
		}
		else
		{	
			if (httpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_UNREAD_ALERTS)){
				mRspAlertSummaries = mGson.fromJson(new String(httpRsp.getRspData()), RspAlertSummaries.class);
				Log.d(TAG, "READ_UNREAD_ALERTS");
				
				mRspInvitingSummaries = mGson.fromJson(new String(httpRsp.getRspData()), RspInvitingSummaries.class);
				
				// An empty list returns early, so a section with no rows gets no header.
				if (mRspAlertSummaries.list.isEmpty()){
					return;
				}
				mNotificationList.add(new NotificationItem(true, getString(R.string.str_notify_tracker_event), NOTIFICATION_TYPE_UNREAD_ALERT, null, null, null, -1));
				for (AlertSummary alertSummary: mRspAlertSummaries.list){
					// Alert rows have no content; status is the alert count followed by
					// str_notify_alerts, so noAlerts 3 gives "3" and that string.
					mNotificationList.add(new NotificationItem(false, null, NOTIFICATION_TYPE_UNREAD_ALERT, alertSummary.trackerNickname, null, String.valueOf(alertSummary.noAlerts) + getString(R.string.str_notify_alerts), alertSummary.tid));
				}
				mNotificationListAdapter.notifyDataSetChanged();
			}
			 
			if (httpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_INVITING_EVENT)){
				Log.d(TAG, "READ_INVITING_EVENT");
				mRspInvitingSummaries = mGson.fromJson(new String(httpRsp.getRspData()), RspInvitingSummaries.class);
				if (mRspInvitingSummaries.list.isEmpty()){
					return;
				}
				// Whichever of the accepted or rejected responses arrives non-empty first adds the
				// header; the other appends its rows under the same section.
				if (!isSetInviteeHeader){
					mNotificationList.add(new NotificationItem(true, getString(R.string.str_notify_invitee_event), NOTIFICATION_TYPE_INVITEE_EVENT, null, null, null, -1));
					isSetInviteeHeader = true;
				}
				// The first entry's status picks the label for all rows, since each request asked
				// for one status; a response to the INVITEE_ACCEPTED query labels every row
				// str_status_accept. If the first status matches neither check, the header stays
				// but no rows are added.
				if (mRspInvitingSummaries.list.get(0).getInvitingStatus() == IPCConstants.INVITEE_ACCEPTED){
					for (InvitingSummary invitingSummary: mRspInvitingSummaries.list){
						// Title is the tracker nickname and content the invitee nickname.
						mNotificationList.add(new NotificationItem(false, null, NOTIFICATION_TYPE_INVITEE_EVENT, invitingSummary.getTrackerNickname(), invitingSummary.getInviteeNickname(), getString(R.string.str_status_accept), invitingSummary.getTid()));
					}
				}

				if (mRspInvitingSummaries.list.get(0).getInvitingStatus() == IPCConstants.INVITEE_REJECTED){
					for (InvitingSummary invitingSummary: mRspInvitingSummaries.list){
						mNotificationList.add(new NotificationItem(false, null, NOTIFICATION_TYPE_INVITEE_EVENT, invitingSummary.getTrackerNickname(), invitingSummary.getInviteeNickname(), getString(R.string.str_status_reject), invitingSummary.getTid()));
					}
				}
				mNotificationListAdapter.notifyDataSetChanged();
			}
			if (httpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_INVITED_EVENT)){
				Log.d(TAG, "READ_INVITED_EVENT");
				mRspInvitedSummaries = mGson.fromJson(new String(httpRsp.getRspData()), RspInvitedSummaries.class);
				if (mRspInvitedSummaries.list.isEmpty()){
					return;
				}
				if (!isSetInviterHeader){
					mNotificationList.add(new NotificationItem(true, getString(R.string.str_notify_inviter_event), NOTIFICATION_TYPE_INVITER_EVENT, null, null, null, -1));
					isSetInviterHeader = true;
				}
				// Pending rows get str_status_pending; title is the tracker nickname and content
				// the inviter nickname.
				if (mRspInvitedSummaries.list.get(0).getInvitingStatus() == IPCConstants.INVITER_PENDING){
					for (InvitedSummary invitedSummary: mRspInvitedSummaries.list){
						mNotificationList.add(new NotificationItem(false, null, NOTIFICATION_TYPE_INVITER_EVENT, invitedSummary.getTrackerNickname(), invitedSummary.getInviterNickname(), getString(R.string.str_status_pending), invitedSummary.getTid()));
					}
				}
				// Removed entries are labeled with str_status_reject.
				if (mRspInvitedSummaries.list.get(0).getInvitingStatus() == IPCConstants.INVITER_REMOVED){
					for (InvitedSummary invitedSummary: mRspInvitedSummaries.list){
						mNotificationList.add(new NotificationItem(false, null, NOTIFICATION_TYPE_INVITER_EVENT, invitedSummary.getTrackerNickname(), invitedSummary.getInviterNickname(), getString(R.string.str_status_reject), invitedSummary.getTid()));
					}
				}
				mNotificationListAdapter.notifyDataSetChanged();
			}
		}
	}
}
