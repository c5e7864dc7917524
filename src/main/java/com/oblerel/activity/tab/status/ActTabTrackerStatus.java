/*
 * Shows the latest known position and status of one tracker on a map and in text fields. The
 * tracker id, ownership flag and nickname come from the launching intent's extras, and they set up
 * a JSON request for one location record. Every HTTP call is an intent to a service that carries
 * mHttpRspReceiver. Replies arrive in onHttpResultReceive, which parses them and posts message
 * codes to UiHandler, and UiHandler fills the views. A GCM broadcast naming this tracker repeats
 * the request. Owners can also send a locate-now command, and the zoom button opens ActTracingMap
 * with the last record as JSON.
 */
package com.oblerel.activity.tab.status;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.oblerel.activity.other.ActTracingMap;
import com.oblerel.data.tracker.CommandTracker;
import com.oblerel.data.tracker.LocationData;
import com.oblerel.data.tracker.ReadLatestLocations;
import com.oblerel.data.tracker.RspLatestLocations;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.AddressUtil;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.MapLocationUtil;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

public class ActTabTrackerStatus extends FragmentActivity implements
		IHttpResultReceiver {
	private final String TAG = "ActTabTrackerStatus";

	/**
	 * The three message codes are compared only with msg.what in UiHandler, and each one is posted
	 * only from onHttpResultReceive.
	 */
	private static final int COMPLETE_GET_LATESLOC = 0;

	private static final int COMPLETE_SENT_COMMANDLINE = 3;

	private static final int NO_VAILD_RECORD = 5;

	private TextView mTVnickNameContent;

	private TextView mTVtimeContent;

	private TextView mTVspeedContent;

	private TextView mTVlocationContent;

	private TextView mTVdirectionContent;

	private TextView mTVaddressContent;

	private TextView mTVbatteryLevelContent;

	private TextView mTValertEvent;

	private ProgressDialog mProgressDialog;

	private HttpRspReceiver mHttpRspReceiver;

	private Intent mIntent;

	private Intent mHttpIntent;

	private ReadLatestLocations mReadLatestLocations;

	private RspLatestLocations mRspLatestLocations;

	private ToggleButton btnSatelliteMode;

	private GoogleMap googleMap;

	private VolleyHttpReq mVolleyHttpReq;

	private SupportMapFragment frag;

	/**
	 * Stays 0 until onCreate reads the extras; both the GCM receiver's id check and every request
	 * body depend on it.
	 */
	private int mTid = 0;

	/**
	 * Read from the extras; false hides and disables the update button, so only owners can send
	 * the locate command.
	 */
	private Boolean mOwned = false;
	
	private ImageButton mImgBtnUpdate = null;

	private ImageButton mImgBtnMapzoom = null;

	private String mTrackerNickname;

	/**
	 * JSON of the latest LocationData, passed to ActTracingMap; it stays empty until a reply with
	 * at least one location arrives.
	 */
	private String ZoomOutData = "";

	/**
	 * Set by UiHandler when an address is shown; it is null before the first location is
	 * displayed.
	 */
	private String ZoomOutAddr;

	// ~ Extra ~
	private BroadcastReceiver mGcmRspReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The request is repeated only when all four checks pass: GCM action, sent from our
			// server, tracker-update content, and a tid equal to mTid.
			if (IPCConstants.INTENT_ACTION_GCM.equals(action)) {
				Bundle bundle = intent.getExtras();
				if (bundle.getInt(IPCConstants.GCM_DATA_FROM_WHERE) == IPCConstants.GCM_DATA_FROM_OUR_SERVER) {
					if (bundle.getInt(IPCConstants.GCM_DATA_CONTENT) == IPCConstants.GCM_TRACKER_UPDATE_DATA) {
						if (mTid == Integer.valueOf(bundle
								.getString("tid"))) {
							Log.d(TAG, "trackerID onReceive:" + mTid);
							Log.d(TAG, "update!!!trackerID:" + mTid);
							// need update data
							mProgressDialog.setMessage(getResources()
									.getString(R.string.str_update));
							mProgressDialog.show();
							// Reuses mReadLatestLocations from onCreate, so a push refresh asks
							// again for exactly one record at offset 0.
							mVolleyHttpReq = VolleyReqFactory
									.getHttpReq(
											IPCConstants.HTTP_POST,
											new Gson()
													.toJson(mReadLatestLocations)
													.getBytes(),
											Urls.READ_TRACKER_LATEST_LOCATIONS,
											IPCConstants.CONTENT_TYPE_JSON,
											false);
							mHttpIntent = HttpIntentFactory
									.getHttpServiceIntent(mVolleyHttpReq,
											mHttpRspReceiver);
							startService(mHttpIntent);
						}

					}

				}

			}

		}
	};

	// all in the same thread
	private Handler UiHandler = new Handler() {
		// Runs on the thread whose looper created the handler; each code updates the UI, and the
		// dismiss at the end runs for every code.
		public void handleMessage(Message msg) {
			// Only posted after onHttpResultReceive has returned early on an empty list, so get(0)
			// has a record to read.
			if (msg.what == COMPLETE_GET_LATESLOC) {
				// get latestloc info
				LocationData currentLocationData = mRspLatestLocations.locations
						.get(0);
				mTVnickNameContent.setText(mTrackerNickname);
				mTVtimeContent.setText(currentLocationData.eventTime);
				mTVspeedContent.setText(MapLocationUtil
						.getSpeed(currentLocationData.getSpeed()));
				mTVbatteryLevelContent.setText(String
						.valueOf(currentLocationData.batteryLevel));
				// set alertEvent Content
				StringBuilder alert = new StringBuilder();
				// The general alert text comes first; geofence alert text is appended only when
				// geoAlertingDatas is non-null.
				alert.append(MapLocationUtil.getAlertContent(
						currentLocationData.getHasAlertingEvents(),
						currentLocationData.getRunningStatus()));
				// append with the geo-fencing Event
				if (currentLocationData.geoAlertingDatas != null) {
					alert.append(MapLocationUtil
							.getGeofenceAlertContent(currentLocationData.geoAlertingDatas));
				}
				mTValertEvent.setText(alert.toString());
				mTVdirectionContent.setText(MapLocationUtil
						.getDirection(currentLocationData.getDirection()));
				mTVlocationContent.setText(currentLocationData.getLatitude()
						+ "," + currentLocationData.getLongitude());

				// The looked-up address is both displayed and kept in ZoomOutAddr for the zoom
				// button.
				String tmpAddr = AddressUtil.getAddressFromLocation(
						currentLocationData.getLatitude(),
						currentLocationData.getLongitude());

				ZoomOutAddr = tmpAddr;
				mTVaddressContent.setText(tmpAddr);

				// ~ Map Marker
				MarkerOptions MarkerItem = new MarkerOptions();
				MarkerItem.icon(BitmapDescriptorFactory
						.fromResource(MapLocationUtil
								.getMarkerType(currentLocationData
										.getFromSource())));
				MarkerItem.position(new LatLng(currentLocationData
						.getLatitude(), currentLocationData.getLongitude()));
				// Clearing first leaves only the newest marker on the map after each refresh.
				googleMap.clear();
				Marker LatestMarker = googleMap.addMarker(MarkerItem);

				// Centres on the new marker at zoom level 15.
				CameraUpdate argcenter = CameraUpdateFactory.newLatLngZoom(
						LatestMarker.getPosition(), 15);

				googleMap.moveCamera(argcenter);
				// The zoom button was hidden in onCreate and appears only once a location has been
				// drawn, so ZoomOutData is filled by the time it can be tapped.
				mImgBtnMapzoom.setVisibility(View.VISIBLE);

				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			if (msg.what == COMPLETE_SENT_COMMANDLINE) {
				Log.d(TAG, "commandLine tracker Sucess");
				Toast
						.makeText(ActTabTrackerStatus.this,
								getString(R.string.str_done), Toast.LENGTH_SHORT)
						.show();
			}

			if (msg.what == NO_VAILD_RECORD) {
				Toast.makeText(ActTabTrackerStatus.this,
						getString(R.string.str_novalidrecord),
						Toast.LENGTH_SHORT).show();
			}

			// Also dismisses the spinner after the command-sent and no-record toasts, which have
			// no dismiss of their own.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.tab_tracker_status2);

		// Registered here and unregistered in onDestroy, so pushes are handled only while the
		// activity exists.
		registerReceiver(mGcmRspReceiver, new IntentFilter(
				IPCConstants.INTENT_ACTION_GCM));

		mProgressDialog = new ProgressDialog(ActTabTrackerStatus.this);
		// A non-cancelable spinner keeps the user waiting until a reply or an error path dismisses
		// it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getResources().getString(
				R.string.str_initial_view));

		mIntent = getIntent();
		if (mIntent == null) {
			finish();
		}
		Bundle bundle = mIntent.getExtras();
		// The request fields and the GCM filter both use this id.
		mTid = bundle.getInt(IPCConstants.TRACKER_ID);

		mOwned = bundle.getBoolean(IPCConstants.IS_TRACKER_OWNED);
		mTrackerNickname = bundle.getString(IPCConstants.TRACKER_NAME);
		// Ready for HTTP rsp receiver
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		mHttpRspReceiver.setIHttpResultReceiverListener(this);

		mReadLatestLocations = new ReadLatestLocations();
		mReadLatestLocations.tid = mTid;
		mReadLatestLocations.offset = 0;
		// Asks for a single record starting at offset 0; UiHandler reads only locations.get(0).
		mReadLatestLocations.maxRecords = 1;

		Log.d(TAG, "Get TID: " + bundle.getInt(IPCConstants.TRACKER_ID));

		// ~ Map~
		btnSatelliteMode = (ToggleButton) findViewById(R.id.toggleMapModeBtn);
		btnSatelliteMode.setText(getString(R.string.str_satellite_mode));
		btnSatelliteMode
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked gives the hybrid satellite map; unchecked returns to the normal
						// map.
						if (isChecked) {
							googleMap
									.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						} else {
							googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}
					}
				});
		mImgBtnMapzoom = (ImageButton) findViewById(R.id.imgMapZoom);
		mImgBtnMapzoom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the nickname, the serialized last record and its address to the
				// full-screen map activity.
				Bundle bundle = new Bundle();
				bundle.putString(IPCConstants.TRACKER_NICK_NAME, mTrackerNickname);
				bundle.putString(IPCConstants.ZOOM_OUT_LOCATION_DATA, ZoomOutData);
				bundle.putString(IPCConstants.ZOOM_OUT_LOCATION_ADDR, ZoomOutAddr);

				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(ActTabTrackerStatus.this,
						ActTracingMap.class);
				startActivity(intent);
			}
		});
		mImgBtnMapzoom.setVisibility(View.GONE);
		// ~ Update Button ~
		mImgBtnUpdate = (ImageButton) findViewById(R.id.imgbtnUpdate);
		mImgBtnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ActTabTrackerStatus.this)
						.setTitle(R.string.str_locate)
						.setMessage(R.string.str_locate_content)
						.setIcon(android.R.drawable.ic_menu_info_details)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Sends REMOTE_LOCATION_NOW to COMMAND_LINE. The reply
										// only shows a toast; the new position is not fetched
										// here, while a later GCM update for this tid triggers the
										// re-read.
										CommandTracker mCommandTracker = new CommandTracker();
										mCommandTracker.tid = mTid;
										// request a location update
										mCommandTracker.commandId = CommandTracker.REMOTE_LOCATION_NOW;
										mVolleyHttpReq = VolleyReqFactory
												.getHttpReq(
														IPCConstants.HTTP_POST,
														new Gson()
																.toJson(
																		mCommandTracker)
																.getBytes(),
														Urls.COMMAND_LINE,
														IPCConstants.CONTENT_TYPE_JSON,
														false);
										mHttpIntent = HttpIntentFactory
												.getHttpServiceIntent(
														mVolleyHttpReq,
														mHttpRspReceiver);
										startService(mHttpIntent);
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
			}
		});
		// Non-owners neither see nor can use the locate command.
		if( !mOwned ){
			mImgBtnUpdate.setEnabled( false );
			mImgBtnUpdate.setVisibility( View.GONE );
		}
		// Shows the initial-view message while the map is set up, is dismissed at the end of that
		// setup, and is shown again with the loading message once the request is started.
		mProgressDialog.show();
		mTVnickNameContent = (TextView) findViewById(R.id.TVnickNameContent);
		mTVtimeContent = (TextView) findViewById(R.id.TVtimeContent);
		mTVspeedContent = (TextView) findViewById(R.id.TVspeedContent);
		mTVdirectionContent = (TextView) findViewById(R.id.TVDirectionContent);
		mTVlocationContent = (TextView) findViewById(R.id.TVlocationContent);
		mTVaddressContent = (TextView) findViewById(R.id.TVaddressContent);
		mTVbatteryLevelContent = (TextView) findViewById(R.id.TVbatteryContent);
		mTValertEvent = (TextView) findViewById(R.id.TValertEventContent);

		frag = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		// If the fragment has no map yet, the same fragment is looked up once more; a map is
		// needed for the zoom setting and for later marker drawing.
		googleMap = frag.getMap();
		if (googleMap == null) {
			googleMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
		}

		googleMap.getUiSettings().setZoomControlsEnabled(false);

		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		// First request, built the same way as the GCM refresh, so both arrive on the same reply
		// path.
		mVolleyHttpReq = VolleyReqFactory.getHttpReq(
				IPCConstants.HTTP_POST, new Gson().toJson(
						mReadLatestLocations).getBytes(),
				Urls.READ_TRACKER_LATEST_LOCATIONS,
				IPCConstants.CONTENT_TYPE_JSON, false);
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq,
				mHttpRspReceiver);
		startService(mHttpIntent);

		mProgressDialog.setMessage(getResources().getString(
				R.string.str_loading));
		mProgressDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mGcmRspReceiver);
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		// The body is parsed twice: first as RspResult for the shared result code, then as the
		// reply type chosen by the URL.
		VolleyHttpRsp httpRsp = resultData
				.getParcelable(IPCConstants.HTTP_RSP);
		RspResult mRspResult = new Gson().fromJson(new String(httpRsp
				.getRspData()), RspResult.class);
		if (ErrorCodeHandler.isSuccess(mRspResult.getResult())) {
			// indexOf(...) == 0 means whichUrl starts with that URL constant, which routes the
			// reply to the matching handling.
			if (httpRsp.whichUrl.indexOf(Urls.READ_TRACKER_LATEST_LOCATIONS) == 0) {
				mRspLatestLocations = new Gson().fromJson(new String(httpRsp
						.getRspData()), RspLatestLocations.class);
				// With no locations, a toast replaces the display, and the return skips get(0) and
				// the message post.
				if( mRspLatestLocations.locations.size() == 0 ){
					Toast.makeText(this, getString(R.string.str_norecord), Toast.LENGTH_SHORT).show();
					mProgressDialog.dismiss();
					return;
				}
				LocationData locationData = mRspLatestLocations.locations.get( 0 );
				// Stored before the result check, so the zoom button carries this record even if
				// UiHandler is not told to draw it.
				ZoomOutData = new Gson().toJson(locationData);
                
				
				// The view update is posted only for result 0.
				if (mRspLatestLocations.getResult() == 0) {
					if (mRspLatestLocations.locations.isEmpty()) {
						UiHandler.sendEmptyMessage(NO_VAILD_RECORD);
					} else {

						UiHandler.sendEmptyMessage(COMPLETE_GET_LATESLOC);
					}
				}
			}

			// Only a command reply with result 0 posts the done toast.
			if (httpRsp.whichUrl.indexOf(Urls.COMMAND_LINE) == 0) {
				if (mRspResult.getResult() == 0) {
					UiHandler.sendEmptyMessage(COMPLETE_SENT_COMMANDLINE);
				}

			}
		} else {
			// On failure the result code is mapped to a message, and the spinner is closed so the
			// non-cancelable dialog does not stay up.
			Toast.makeText(this,
					ErrorCodeHandler.getErrorMessage(mRspResult.getResult()),
					Toast.LENGTH_SHORT).show();
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
}
