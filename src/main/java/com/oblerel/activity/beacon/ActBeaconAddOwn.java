/*
 * Lets the user pick a beacon, either from a Bluetooth scan or by typing its ID, then checks it
 * with the server before opening ActBeaconSetting to register it. The scan button registers
 * mReceiver, clears the list and starts discovery. Each found device whose name matches becomes a
 * row in BeaconManagerAdapter, and tapping a row copies its name into the ID field. The add button
 * posts the ID and password as JSON through an HTTP service. onHttpResultReceive parses the reply
 * and posts a message to mUIhandler, which opens the settings screen only when the first returned
 * beacon is not registered.
 */
package com.oblerel.activity.beacon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblerel.data.beacon.BeaconId;
import com.oblerel.data.beacon.BriefBeaconInfo;
import com.oblerel.data.beacon.BriefReferenceBeacon;
import com.oblerel.data.beacon.ReadBeaconModelInfo;
import com.oblerel.data.beacon.RspReadBeaconModel;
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

import java.util.ArrayList;
import java.util.HashMap;

public class ActBeaconAddOwn extends Activity implements IHttpResultReceiver{
	/**
	 * Message codes for mUIhandler: COMPLETE_SCAN_BEACON comes from the dialog's cancel button,
	 * and COMPLETE_READ_BEACON_MODEL_INFO comes from a successful model read.
	 */
	public static final int COMPLETE_SCAN_BEACON = 1;
	public static final int COMPLETE_READ_BEACON_MODEL_INFO = 2;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BeaconManagerAdapter mBeaconManagerAdapter;

	private ProgressDialog mProgressDialog;
	private HttpRspReceiver mHttpRspReceiver;
	private Button mBtnScanBeacon;
	/**
	 * Device names already listed in the current scan, keyed by name. A second broadcast with the
	 * same name is dropped, so two devices that share a name show as one row.
	 */
	private HashMap<String, Boolean> ScanBTdeviceMap;
	/**
	 * Lets onStop unregister only what was registered, since unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	private boolean mIsScanReceiverRegistered = false;
	private ListView mLVscanBeaconList;
	private EditText mETbeaconID, mETpassword;
	private ImageButton mImgBtnBeaconAdd;
	private Intent mHttpIntent;
	private VolleyHttpReq mVolleyHttpReq;
	/**
	 * Set in onHttpResultReceive before the handler message is sent, and read by the handler when
	 * that message arrives.
	 */
	private RspReadBeaconModel mRspReadBeaconModel;
	private BriefBeaconInfo mBriefBeaconInfo;
	
	private String TAG = "ActBeaconAddOwn";
	
	/**
	 * Bound to the looper of the thread that creates the activity, so scan-finish and model-read
	 * results are applied to the UI there.
	 */
	Handler mUIhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == COMPLETE_SCAN_BEACON){
				mBeaconManagerAdapter.notifyDataSetChanged();
				// Only the progress dialog's cancel button sends this message; a new scan clears the
				// name map too.
				ScanBTdeviceMap.clear();
				Toast.makeText(ActBeaconAddOwn.this, getResources().getString(R.string.str_beacon_scan_finish),Toast.LENGTH_SHORT).show();
			}
			if(msg.what == COMPLETE_READ_BEACON_MODEL_INFO){
				Log.d(TAG, "COMPLETE_READ_BEACON_MODEL_INFO");
				// Only beacons not yet registered can be added
				if(!mRspReadBeaconModel.bs.get(0).isReg){
					// Only the first entry of the reply is used, which matches the single ID the
					// add button sends. The nickname starts as the ID and the coordinates start at
					// 0.0, 0.0.
					Intent intent = new Intent();		
					mBriefBeaconInfo = new BriefBeaconInfo();
					mBriefBeaconInfo.macAddress=mRspReadBeaconModel.bs.get(0).macAddress;
					mBriefBeaconInfo.id=mRspReadBeaconModel.bs.get(0).id;
					mBriefBeaconInfo.nickname = mRspReadBeaconModel.bs.get(0).id;
					mBriefBeaconInfo.setLatitude(0.0);
					mBriefBeaconInfo.setLongitude(0.0);
					intent.putExtra(IPCConstants.PARCELABLE_BEACON_BRIEF, mBriefBeaconInfo);
					// The password is read from the field now, not taken from the request, so it
					// is whatever the field holds when the reply arrives.
					intent.putExtra(IPCConstants.BEACON_PASSWORD, mETpassword.getText().toString());
					intent.putExtra(IPCConstants.WHICH_BEACON_MODE, ActBeaconSetting.BEACON_MODE_REGISTER);
					intent.setClass(ActBeaconAddOwn.this,ActBeaconSetting.class);
					startActivity(intent);		
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}else{
					Toast.makeText(ActBeaconAddOwn.this, getResources().getString(R.string.str_beacon_is_register), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beacon_add_own);
		Log.d(TAG, "onCreate");
		ScanBTdeviceMap = new HashMap<String, Boolean>();
		// Setting this activity as its listener, a few lines below, routes the HTTP service's
		// replies to onHttpResultReceive.
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		mProgressDialog = new ProgressDialog(this);
		// The back key and outside touches cannot close the dialog. During a scan, only the cancel
		// button added at scan time lets the user close it.
		mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(false);        
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getResources().getString(R.string.str_beacon_scanning));
		mHttpRspReceiver.setIHttpResultReceiverListener(this);
		mImgBtnBeaconAdd = (ImageButton)findViewById(R.id.ImgBtnAddBeacon);
		mBtnScanBeacon = (Button)findViewById(R.id.BtnScan);
		mLVscanBeaconList = (ListView)findViewById(R.id.LVscanBeaconList);
		mETbeaconID = (EditText)findViewById(R.id.ETbeaconID);
		mETpassword = (EditText)findViewById(R.id.ETpassword);
		
		mBeaconManagerAdapter = new BeaconManagerAdapter();
		// The list must exist before setAdapter, because getCount reads its size as soon as the
		// list view asks for rows.
		mBeaconManagerAdapter.bi = new ArrayList<BriefReferenceBeacon>();
		mBtnScanBeacon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Registered once until onStop unregisters it.
				if(!mIsScanReceiverRegistered){
					IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
					ActBeaconAddOwn.this.registerReceiver(mReceiver, filter);
					mIsScanReceiverRegistered = true;
				}
				// The old rows and names are cleared before discovery starts, so results from
				// earlier scans do not mix in or hide a beacon.
				mBeaconManagerAdapter.bi.clear();
				ScanBTdeviceMap.clear();
				mBeaconManagerAdapter.notifyDataSetChanged();
				// This is reached only when an adapter exists, because the scan button is hidden
				// when getDefaultAdapter returns null. The dialog stays up until its cancel button
				// or onStop closes it.
				mBluetoothAdapter.startDiscovery();
		        mProgressDialog.setMessage(getResources().getString(R.string.str_beacon_scanning));
		        // Set again on every scan, replacing the listener from the previous scan.
		        mProgressDialog.setButton(getResources().getString(android.R.string.cancel), 
		        new DialogInterface.OnClickListener() {  
		        	  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  
		            	mProgressDialog.dismiss();
		            	// Discovery is cancelled before the message is posted so that it stops
		            	// adding rows once the scan is reported finished.
		            	mBluetoothAdapter.cancelDiscovery();
		            	mUIhandler.sendEmptyMessage(COMPLETE_SCAN_BEACON);
		            }
		        });  
		        mProgressDialog.show();
			}
			
		});
		mLVscanBeaconList.setAdapter(mBeaconManagerAdapter);
		// getDefaultAdapter returns null on hardware without Bluetooth. The value is read before
		// any click can run, so the scan listener sees it.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mLVscanBeaconList.setOnItemClickListener(mBeaconManagerAdapter);
		mBtnScanBeacon.setVisibility(View.VISIBLE);
		mETbeaconID.setHint(getString(R.string.str_beacon_id) + "*");
 		mETpassword.setHint(getString(R.string.str_password) + "*");
 		mImgBtnBeaconAdd.setImageResource(R.drawable.register);
			mImgBtnBeaconAdd.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {		
					// Both fields must be non-empty. For example, an ID with an empty password
					// shows the empty-field warning and sends no request.
					if(mETbeaconID.getText().toString().length()>0 && 
							mETpassword.getText().toString().length()>0){
	        			ReadBeaconModelInfo mReadBeaconModelInfo =new ReadBeaconModelInfo();
	        			mReadBeaconModelInfo.ids= new ArrayList<BeaconId>();		
	        			mReadBeaconModelInfo.ids.add(new BeaconId(mETbeaconID.getText().toString(),mETpassword.getText().toString()));
	        			// Serialized as a list holding one ID and password pair.
	        			String reqData = new Gson().toJson(mReadBeaconModelInfo);
	        			// The URL passed here comes back through getWhichUrl, and
	        			// onHttpResultReceive compares it to decide how to handle the reply.
	        			mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
	        					reqData.getBytes(),Urls.READ_BEACON_MODEL,IPCConstants.CONTENT_TYPE_JSON, false);
	        			mHttpIntent =  HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
	        			startService(mHttpIntent);
					}else{
						Toast.makeText(ActBeaconAddOwn.this, getResources().getString(R.string.str_emptywarning), Toast.LENGTH_SHORT).show();
					}
				}
				
			});
			mLVscanBeaconList.setOnLongClickListener(null);
	
				
			
		
		
		// Without Bluetooth, the scan button is hidden and only manual ID entry remains. With
		// Bluetooth switched off, the system is asked to show its enable prompt.
		if(mBluetoothAdapter==null){
			Toast.makeText(this, "Device doesn't support bluetooth", Toast.LENGTH_SHORT).show();
			mBtnScanBeacon.setVisibility(View.INVISIBLE);
		}else if(!mBluetoothAdapter.isEnabled()){
			Intent mIntentOpenBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			this.startActivityForResult(mIntentOpenBT, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	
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
		// Discovery is stopped once the screen is no longer visible, so it does not keep running
		// after the user leaves.
		if(mBluetoothAdapter!=null){
			mBluetoothAdapter.cancelDiscovery();
		}
		// The next scan registers it again.
		if(mIsScanReceiverRegistered){
			unregisterReceiver(mReceiver);
			mIsScanReceiverRegistered = false;
		}
		// After returning to the screen, the user has to start a new scan to see the dialog again.
		if(mProgressDialog.isShowing()){
    		mProgressDialog.dismiss();
    	}
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BluetoothDevice.ACTION_FOUND.equals(action)){
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only list devices whose name contains "mx", each name once
				if(device.getName()!=null && device.getName().toLowerCase().contains("mx")){
					// get returns null for names not yet seen; the stored true only marks a name
					// as seen.
					if(ScanBTdeviceMap.get(device.getName())==null){
						ScanBTdeviceMap.put(device.getName(), true);
						BriefReferenceBeacon mBriefReferenceBeacon = new BriefReferenceBeacon();
						mBriefReferenceBeacon.id = device.getName();
						mBriefReferenceBeacon.macAddress = device.getAddress();
						mBeaconManagerAdapter.bi.add(mBriefReferenceBeacon);	
						mBeaconManagerAdapter.notifyDataSetChanged();
					}				
				}
			}
		}
		
	};
	
	/**
	 * Backs the scan list with bi and handles row taps. mReceiver fills bi, and the scan button
	 * clears it.
	 */
	class BeaconManagerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		ArrayList<BriefReferenceBeacon> bi;
		@Override
		public int getCount() {
			return bi.size();
		}
		@Override
		public Object getItem(int position) {			
			// getItem returns null and getItemId returns 0, so code that needs a row reads bi
			// directly, as onItemClick does.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated for every position and convertView is not reused. The
			// state icon is always hidden in this list.
			View view = LayoutInflater.from(ActBeaconAddOwn.this).inflate(R.layout.beaon_list_item, null);
			TextView mTVbeaconID = (TextView)view.findViewById(R.id.TVBeaconID);
			ImageView mIVBeaconState = (ImageView)view.findViewById(R.id.IVBeaconState);
			mIVBeaconState.setVisibility(View.INVISIBLE);	
			TextView mTVbeacomMacAddr  = (TextView)view.findViewById(R.id.TVBeaconMacAddr);			
			mTVbeaconID.setText(bi.get(position).id);
			mTVbeacomMacAddr.setText(bi.get(position).macAddress);
			return view;
		}
		
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Copies only the device name into the ID field. The MAC address is not used, and the
			// password still has to be typed.
			mETbeaconID.setText(mBeaconManagerAdapter.bi.get(position).id);
		}
		
		
	}

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		// The whole body is first parsed as RspResult to read the result code. Only on success is
		// the same body parsed again as the model reply.
		VolleyHttpRsp httpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);
		RspResult mRspResult = new Gson().fromJson(new String(httpRsp.getRspData()), RspResult.class);
		if (!ErrorCodeHandler.isSuccess(mRspResult.getResult())) {
			Toast.makeText(this,
					ErrorCodeHandler.getErrorMessage(mRspResult.getResult()),
					Toast.LENGTH_SHORT).show();
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} else {
			// A reply from any other URL only closes the dialog.
			if(httpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_BEACON_MODEL)){
				mRspReadBeaconModel = new Gson().fromJson(new String(httpRsp.getRspData()), RspReadBeaconModel.class);
				// The UI work is handed to mUIhandler, which reads the mRspReadBeaconModel value
				// set on the line above.
				mUIhandler.sendEmptyMessage(COMPLETE_READ_BEACON_MODEL_INFO);
			}
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
}
