/*
 * Shows one tracker's details and the beacons bound to it, and lets the user change a beacon's
 * mode or unbind it from a long-press menu. Each onResume fills the header from the launching
 * intent and posts a beacon-mode read through the HTTP service. It also fetches the avatar when
 * BitMapCache has none, and shows a progress dialog until a reply arrives. Replies come back
 * through HttpRspReceiver into onHttpResultReceive, which branches on the request URL and content
 * type. Mode and unbind replies are forwarded as messages to mUiHandler, which edits the adapter's
 * list in place and redraws it, so a row changes only after the server reports success.
 */
package com.oblerel.activity.beacon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblerel.data.beacon.BeaconModeInfo;
import com.oblerel.data.beacon.BeaconSettingData;
import com.oblerel.data.beacon.ReadBeaconMode;
import com.oblerel.data.beacon.RspReadBeaconMode;
import com.oblerel.data.beacon.UnbindBeaconDevice;
import com.oblerel.data.beacon.UpdateBeaconMode;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.BitMapCache;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

import java.util.ArrayList;

/**
 * Implements IHttpResultReceiver so the shared receiver delivers the read and avatar replies here.
 * The lint suppression covers the anonymous Handler subclass kept in mUiHandler.
 */
@SuppressLint("HandlerLeak")
public class ActBeaconBindSetting extends Activity implements IHttpResultReceiver{

	private static final String TAG = "BeaconBindSetting";
	
	/**
	 * Tracker id from the intent, -1 when the extra is absent. It keys the read, update and unbind
	 * requests, the avatar URL and the BitMapCache entry.
	 */
	private int mTid;
	
	private ListView     mLVbeaconBindList;
	
	private ImageView    mImgAvatar;
	
	private Bitmap       mAvatarBitmap;
	
	private TextView     mTVtrackerNickname;
	
	private TextView     mTVtrackerSerialNum;
	
	private TextView     mTVtrackerExpireDate;
	
	private String       strTrackerNickname;
	
	private String       strTrackerSerialNum;
	
	private String       strTrackerExpireDate;
	
	/**
	 * Shared receiver for the read and avatar requests; menu actions each build their own receiver
	 * instead.
	 */
	private HttpRspReceiver     mHttpRspReceiver; 
	
	/**
	 * This field and mVolleyHttpReq hold only the most recently built request and its service
	 * intent; each new request overwrites them.
	 */
	private Intent              mHttpIntent;
	
	private BeaconBindListAdapter  mBeaconBindListAdapter;
	
	private VolleyHttpReq          mVolleyHttpReq;
	
	private ProgressDialog         mProgressDialog;
	
	/**
	 * Row of the menu action whose reply is being handled. It is written, together with whichMode,
	 * by that action's receiver just before it calls onHttpResultReceive, and read there to build
	 * the handler message.
	 */
	private BeaconModeInfo 		   currentSelectBeacon;
	
	private int                    whichMode;
	
	/**
	 * Menu id for unbinding. Ids 0 to 2 double as the beacon type codes sent to the server and as
	 * the message codes handled by mUiHandler.
	 */
	private static final int BEACON_UNBIND_MODE = 3;
	
	/**
	 * Applies a confirmed menu action to the list: what 0, 1 or 2 stores that type on the row, and
	 * BEACON_UNBIND_MODE drops the row. For example, a successful save-zone reply arrives as what
	 * 1, so the row's type becomes 1 and getView then shows the save_zone icon.
	 */
	Handler                        mUiHandler = new Handler(){
	
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(msg.what == 0){
					// msg.obj is the row chosen when the request was sent, carried with its reply,
					// so another menu action before the response does not change it.
					((BeaconModeInfo) msg.obj).setType(0);
					mBeaconBindListAdapter.notifyDataSetChanged();
				}
				
				if(msg.what == 1){
					((BeaconModeInfo) msg.obj).setType(1);
			    	mBeaconBindListAdapter.notifyDataSetChanged();
				}
				
				if(msg.what == 2){
					((BeaconModeInfo) msg.obj).setType(2);
			    	mBeaconBindListAdapter.notifyDataSetChanged();
				}

				if(msg.what == BEACON_UNBIND_MODE){
					// List.remove(Object) removes the row object itself, so the right row goes
					// even if earlier removals shifted its position.
					mBeaconBindListAdapter.bi.remove(msg.obj);
			    	mBeaconBindListAdapter.notifyDataSetChanged();
				}
			}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beacon_bind_setting);

		
		// A Handler created here is bound to the main looper of the thread running onCreate, which
		// is where replies to the shared receiver are posted.
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		
		mHttpRspReceiver.setIHttpResultReceiverListener(this);
		
		mBeaconBindListAdapter = new BeaconBindListAdapter();
		
		mLVbeaconBindList = (ListView)findViewById(R.id.LVbeaconDetails);
		
		mProgressDialog = new ProgressDialog(this);
		
		mProgressDialog.setIndeterminate(false);
		
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		mProgressDialog.setMessage(getResources().getString(R.string.str_load_beacon_info));

		mTVtrackerNickname   = (TextView)findViewById(R.id.TVnickName);
		
		mTVtrackerSerialNum  = (TextView)findViewById(R.id.TVserialNum);
		
		mTVtrackerExpireDate = (TextView)findViewById(R.id.TVexpireTime);
		
		mImgAvatar = (ImageView)findViewById(R.id.avaterImg);
		
        // Long-pressing a row opens the menu built in onCreateContextMenu, with the row's position
        // in its AdapterContextMenuInfo.
        registerForContextMenu(mLVbeaconBindList);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Intent extras refill the header on each resume. The avatar shown from the intent is
		// replaced below by the cached or downloaded one.
		if(getIntent() != null){
			
			/** Read Image **/
			
			mAvatarBitmap = getIntent().getParcelableExtra(IPCConstants.TRACKER_AVATER);
			
			/** Read tracker ID **/
			
			mTid = getIntent().getIntExtra(IPCConstants.TRACKER_ID, -1);
			
			/** Read tracker nickname **/
			
		    strTrackerNickname  = getIntent().getStringExtra(IPCConstants.TRACKER_NICK_NAME);
		    
		    /** Read tracker serialNum **/
		    
		    strTrackerSerialNum = getIntent().getStringExtra(IPCConstants.TRACKER_SERIAL_NUM);
		    
		    /** Read tracker expire time **/
		    
		    strTrackerExpireDate = getIntent().getStringExtra(IPCConstants.TRACKER_EXPIRE_DATE);
			
		    mTVtrackerNickname.setText(strTrackerNickname);
			
		    mTVtrackerSerialNum.setText(strTrackerSerialNum);
		    
		    mTVtrackerExpireDate.setText(strTrackerExpireDate);
		    
		    mImgAvatar.setImageBitmap(mAvatarBitmap);
		    
		}
		
		// The beacon list is requested again on every resume, so returning to this screen reloads
		// it from the server.
		ReadBeaconMode mReadBeaconMode = new ReadBeaconMode();
		
		mReadBeaconMode.tid = mTid;
		
		mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mReadBeaconMode).getBytes(),
						                             Urls.READ_BEACON_MODE,
						                             IPCConstants.CONTENT_TYPE_JSON, false);
	    
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
		
		startService(mHttpIntent);
		
		/** Get the avatar image **/
		
		if(BitMapCache.getImage(String.valueOf(mTid)) == null){
			
			Log.d(TAG,"Avatar cache is null");
			
			// Avatar URL is the fixed prefix plus the tracker id; onHttpResultReceive recognises
			// image replies by that prefix.
			String strAvatar = Urls.READ_TRACKER_AVATAR+String.valueOf(mTid);
			
			// The GET carries a one-space body and no content type.
			mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_GET, " ".getBytes(), 
												     strAvatar, null, 
												     false);
			
		    mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
			
			startService(mHttpIntent);
			
		}else{
			
			mAvatarBitmap = BitMapCache.getImage(String.valueOf(mTid));
			
			mImgAvatar.setImageBitmap(mAvatarBitmap);
		}
		
		// The dialog stays up until it is dismissed by the read reply, a failure reply, the avatar
		// reply, or onStop.
		mProgressDialog.setMessage(getResources().getString(R.string.str_load_beacon_info));
		
		mProgressDialog.show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(mProgressDialog.isShowing()){
		   mProgressDialog.dismiss();
		}
	}
	
	
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	
	/**
	 * Item ids come back to onContextItemSelected through getItemId; the order of the adds sets
	 * the order shown.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.add(0, 0, 0, getResources().getString(R.string.str_beacon_work_off));
		
		menu.add(0, 1, 0, getResources().getString(R.string.str_beacon_save_zone));
		
		menu.add(0, 2, 0, getResources().getString(R.string.str_beacon_report_position));
		
		menu.add(0, BEACON_UNBIND_MODE, 0, getResources().getString(R.string.str_beacon_unbind));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// position is the long-pressed row's index in the adapter's bi list.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		UpdateBeaconMode mUpdateBeaconMode = new UpdateBeaconMode();
		
		mUpdateBeaconMode.data = new ArrayList<BeaconSettingData>();
		
		mUpdateBeaconMode.tid = mTid;
		
		BeaconSettingData mBeaconSettingData = new BeaconSettingData();
		
		int whichIiem = item.getItemId();
		
		// The row as it was when the menu opened.
		final BeaconModeInfo selectBeacon = mBeaconBindListAdapter.bi.get(menuInfo.position);
		
		// This request's own receiver hands its reply the mode and the row it was sent for; the
		// reply arrives later, and onHttpResultReceive uses the mode as the handler message code.
		HttpRspReceiver mActionRspReceiver = new HttpRspReceiver(new Handler());
		
		// Setting the two fields right before delegating is what lets onHttpResultReceive build
		// the handler message for this request's own mode and row.
		mActionRspReceiver.setIHttpResultReceiverListener(new IHttpResultReceiver() {
			@Override
			public void onHttpResultReceive(int resultCode, Bundle resultData) {
				whichMode = whichIiem;
				currentSelectBeacon = selectBeacon;
				ActBeaconBindSetting.this.onHttpResultReceive(resultCode, resultData);
			}
		});
		
		switch(whichIiem){
		
		    // Cases 0 to 2 differ only in the type code: each posts one BeaconSettingData with the
		    // row's bcid and the chosen type to UPDTATE_BEACON_MODE. For example, choosing report
		    // position sends type 2 for that row.
		    case 0:
		    	mBeaconSettingData.bcid = mBeaconBindListAdapter.bi.get(menuInfo.position).getBcid();
		    	mBeaconSettingData.type = 0;
		    	mUpdateBeaconMode.data.add(mBeaconSettingData);
				mVolleyHttpReq = 
		    	VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, 
		    		new Gson().toJson(mUpdateBeaconMode).getBytes(), 
		    		Urls.UPDTATE_BEACON_MODE,
		    		IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mActionRspReceiver);
				startService(mHttpIntent);
		    	break;
		    	
		    case 1:
		    	mBeaconSettingData.bcid = mBeaconBindListAdapter.bi.get(menuInfo.position).getBcid();
		    	mBeaconSettingData.type = 1;
		    	mUpdateBeaconMode.data.add(mBeaconSettingData);
		    	mVolleyHttpReq = 
		    	VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, 
		    		new Gson().toJson(mUpdateBeaconMode).getBytes(), 
		    		Urls.UPDTATE_BEACON_MODE,
		    		IPCConstants.CONTENT_TYPE_JSON, false);
		    	mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mActionRspReceiver);
		    	startService(mHttpIntent);
		    	break;
		    	
		    case 2:
		    	mBeaconSettingData.type = 2;
		    	mBeaconSettingData.bcid = mBeaconBindListAdapter.bi.get(menuInfo.position).getBcid();
		    	mUpdateBeaconMode.data.add(mBeaconSettingData);
		    	mVolleyHttpReq = 
		    	VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, 
		    		new Gson().toJson(mUpdateBeaconMode).getBytes(), 
		    		Urls.UPDTATE_BEACON_MODE,
		    		IPCConstants.CONTENT_TYPE_JSON, false);
		    	mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mActionRspReceiver);
		    	startService(mHttpIntent);
		    	break;
		    	
		    // Unbind posts the tracker id with a one-element beaconList holding the row's bcid to
		    // UNBIND_BEACN.
		    case BEACON_UNBIND_MODE:
		    	
		    	UnbindBeaconDevice mUnbindBeaconDevice = new UnbindBeaconDevice();
		    	
		    	mUnbindBeaconDevice.beaconList = new ArrayList<Integer>();
		    	
		    	mUnbindBeaconDevice.tid = mTid;
		    	
		    	mUnbindBeaconDevice.beaconList.add(Integer.valueOf(mBeaconBindListAdapter.bi.get(menuInfo.position).getBcid()));
		    	
		    	mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mUnbindBeaconDevice).getBytes(),
					                                     Urls.UNBIND_BEACN,
					                                     IPCConstants.CONTENT_TYPE_JSON, false);
		    	
		    	mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mActionRspReceiver);
		    	
		    	startService(mHttpIntent);
		    	
		    	break;
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		
		// Every reply is expected to carry a VolleyHttpRsp under HTTP_RSP.
		VolleyHttpRsp volleyHttpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);
		
		// JSON replies are parsed twice: first as RspResult for the result code, then, for the
		// read URL, as RspReadBeaconMode.
		if(volleyHttpRsp.getRspContentType().equalsIgnoreCase(IPCConstants.CONTENT_TYPE_JSON)){
			
			/** JSON Response! **/
			
			RspResult mRspResult = new Gson().fromJson(new String(volleyHttpRsp.getRspData()),
					                                   RspResult.class);
			
			volleyHttpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);
				
			// On a failure code only the dialog is dismissed; no toast is shown and the list keeps
			// its previous state.
			if(ErrorCodeHandler.isSuccess(mRspResult.getResult()) == false){
				
				if(mProgressDialog.isShowing()){
				    mProgressDialog.dismiss();
				}
				
				return;
				
			}else{
				
				if(volleyHttpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_BEACON_MODE)){
					
					RspReadBeaconMode mRspReadBeaconMode = new RspReadBeaconMode();
					
					mRspReadBeaconMode = new Gson().fromJson(new String(volleyHttpRsp.getRspData()),
							                                 RspReadBeaconMode.class);
					
					// An empty list still replaces the adapter data after the toast, so the list
					// then shows no rows.
					if(mRspReadBeaconMode.bi.size() == 0){
						
						Toast.makeText(this, getString(R.string.str_nosetting), Toast.LENGTH_SHORT).show();
					}
					
					mBeaconBindListAdapter.bi = mRspReadBeaconMode.bi;
					
					// The adapter is attached to the list only here, after bi is set, so the list
					// does not ask for its count before bi holds a read result.
					mLVbeaconBindList.setAdapter(mBeaconBindListAdapter);
					
					if(mProgressDialog.isShowing()){
					    mProgressDialog.dismiss();
					}
						
				}
				
				if(volleyHttpRsp.getWhichUrl().equalsIgnoreCase(Urls.UPDTATE_BEACON_MODE)){
					
					Toast.makeText(this,ErrorCodeHandler.getSuccessMessage(mRspResult.getResult()),
							       Toast.LENGTH_SHORT).show();
					
					// The menu id becomes the message code and the saved row becomes its object.
					mUiHandler.obtainMessage(whichMode, currentSelectBeacon).sendToTarget();

				}
				
				if(volleyHttpRsp.getWhichUrl().equalsIgnoreCase(Urls.UNBIND_BEACN)){
					
					Toast.makeText(this,ErrorCodeHandler.getSuccessMessage(mRspResult.getResult()),
							       Toast.LENGTH_SHORT).show();
					
					
					mUiHandler.obtainMessage(whichMode, currentSelectBeacon).sendToTarget();
				}
			}
		}
		
		// Image replies are matched by content type and by the avatar URL prefix. The decoded
		// bitmap is stored in BitMapCache under the tracker id, so the next onResume skips the
		// download.
		if(volleyHttpRsp.getRspContentType().equalsIgnoreCase(IPCConstants.CONTENT_TYPE_IMG) &&
		   volleyHttpRsp.getWhichUrl().contains(Urls.READ_TRACKER_AVATAR)){
			
			Log.d(TAG, "READ_TRACKER_AVATAR");
			
			/** Decode the image **/
			
			mAvatarBitmap = BitmapFactory.decodeByteArray(volleyHttpRsp.getRspData(), 0, volleyHttpRsp.getRspData().length);
			
			/** Display the image **/
			
			mImgAvatar.setImageBitmap(mAvatarBitmap);
			
			/** Cache the Tracker Avatar **/  
			
			BitMapCache.storeImage(String.valueOf(mTid),mAvatarBitmap);
			
			if(mProgressDialog.isShowing()){
			    mProgressDialog.dismiss();
			}
		}
	}		
		
   /**
    * Adapter over the beacon rows; bi is assigned from the read reply and edited in place by
    * mUiHandler.
    */
   class BeaconBindListAdapter extends BaseAdapter{
		
		public ArrayList<BeaconModeInfo> bi;

		@Override
		public int getCount() {
			return bi.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// type picks the right-hand icon: 0 hides it and greys the row, 1 shows save_zone, and
			// 2 shows marker. Any other value leaves the icon as inflated.
			int type = bi.get(position).getType();
			
			boolean isOwn = bi.get(position).isOwn();
			
			// A fresh row is inflated on every call and convertView is unused, so a type 0 row's
			// grey background cannot carry over to another row.
			View view = LayoutInflater.from(ActBeaconBindSetting.this).inflate(R.layout.beaon_list_item, null);
			
			TextView mTVbeaconID = (TextView)view.findViewById(R.id.TVBeaconID);
			
			mTVbeaconID.setText(bi.get(position).nickname);
			
			TextView mTVbeacomMacAddr = (TextView)view.findViewById(R.id.TVBeaconMacAddr);
			
			mTVbeacomMacAddr.setText(bi.get(position).getMacAddr());
			
			ImageView mIVbeaconState = (ImageView)view.findViewById(R.id.IVBeaconState);
			
			ImageView mIVBeaconType = (ImageView)view.findViewById(R.id.IVBeaconType);
			
			// isOwn chooses between the owner icon and the reference icon.
			if(isOwn){
			    mIVbeaconState.setImageResource(R.drawable.beacon_small_owner_icon);
			}else{
				mIVbeaconState.setImageResource(R.drawable.beacon_small_ref_icon);
			}
			
			// Visibility is reset before the switch so that only a type 0 row ends up with its
			// icon hidden.
			mIVBeaconType.setVisibility(View.VISIBLE);
			
			switch(type){
			
			   case 0:
				  mIVBeaconType.setVisibility(View.INVISIBLE);
				  
				  view.setBackgroundColor(Color.LTGRAY);
				  break;
				  
			   case 1:
				   /** Save Zone */
				   mIVBeaconType.setImageResource(R.drawable.save_zone);;

				   break;
				   
			   case 2:
				   /** Report position */
			       mIVBeaconType.setImageResource(R.drawable.marker);

				   break;
			}
			
			return view;
		}
		
	}
}
