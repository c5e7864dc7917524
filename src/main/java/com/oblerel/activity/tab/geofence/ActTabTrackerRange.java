/*
 * Shows one tracker's geofence ranges on a Google map and lets the user pick, edit, save or delete
 * a range. onCreate reads the tracker id and time zone from the launching intent and wires the
 * buttons, the range spinner and the settings list. It then posts a latest-location request and
 * either posts a geofence read or replays the cached read reply through the same receiver. Every
 * reply, including update and delete replies from the OK and delete buttons, arrives in
 * onHttpResultReceive. That method dispatches on the reply's URL and keeps mRidToGeofence, the
 * spinner labels and the per-tracker cache in step. It also passes the current fence and its
 * setting list to the display and edit handlers.
 */
package com.oblerel.activity.tab.geofence;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.oblerel.activity.tab.basic.SettingItem;
import com.oblerel.data.tracker.ActivePeriod;
import com.oblerel.data.tracker.DeleteTrackerRange;
import com.oblerel.data.tracker.NewGeoFenceRange;
import com.oblerel.data.tracker.NewRspGeoFenceRanges;
import com.oblerel.data.tracker.NewUpdateGeoFenceRange;
import com.oblerel.data.tracker.ReadGeoFenceRange;
import com.oblerel.data.tracker.ReadLatestLocations;
import com.oblerel.data.tracker.RspLatestLocations;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.DataCacheFactory;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.GeoFenceUtil;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.MapLocationUtil;
import com.oblerel.utils.TimeZones;
import com.oblerel.utils.UIcomponetFactory;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ActTabTrackerRange extends FragmentActivity implements
		IHttpResultReceiver {
	/**
	 * Message code sent to mFenceDisplayHandler when the selected rid has a stored fence to draw.
	 */
	protected static final int DISPLAY_GEOFENCE = 2;
	/**
	 * Message code sent to mFenceDisplayHandler when the selected rid has no fence and a blank one
	 * stands in, so only the default position is used.
	 */
	protected static final int DISPLAY_GEOFENCE_DEFAULT = 1;
	/**
	 * Sent to mFenceEditHandler by the edit button; it has the same value as DISPLAY_GEOFENCE but
	 * goes to a different handler, so the two do not clash.
	 */
	protected static final int EDIT_CIRCLE_FENCE = 2;
	protected static final int EDIT_FENCE_MODE = 1;
	protected static final int EDIT_POLYGON_MODE = 4;
	protected static final int EDIT_RECTANGLE_MODE = 3;
	private final String TAG = "ActTabTrackerRange";
	/**
	 * Rebuilt by each request; only the last one built is held here.
	 */
	protected VolleyHttpReq mVolleyHttpReq;
	/**
	 * Holds the intent of the last request started; onStop stops the service with it.
	 */
	private Intent mHttpIntent;
	/**
	 * Parsed geofence read reply, set only in the READ_TRACKER_RANGE branch; the update and delete
	 * branches edit its ranges and reserialize it into the cache.
	 */
	private NewRspGeoFenceRanges mRspGeoFenceRanges;
	static Resources res = MobileTrackerClient.getInstance().getResources();
	private ProgressDialog mProgressDialog;
	private SupportMapFragment frag;
	private GoogleMap mGoogleMap;
	private Intent mIntent;
	/**
	 * Tracker id taken from the intent extras; it goes into every request body and is the cache
	 * key, as String.valueOf(mTid).
	 */
	private int mTid;
	/**
	 * Groups the button references so both handlers get the same set.
	 */
	private GeoFenceBtns mGeoFenceBtns;
	private ImageButton mBtnEdit = null;
	private ImageButton mBtnDelete = null;
	private ImageButton mBtnOk = null;
	private ImageButton mBtnCancel = null;
	private ImageButton mBtnZoomIn = null;
	private ImageButton mBtnZoomOut = null;
	private ImageButton mBtnRangeType = null;
	private ImageButton mBtnClockWise = null;
	private ImageButton mBtnCounterClockWise = null;
	private ToggleButton mBtnSatelliteMode;
	private Spinner mGeoFenceSelectSpinner = null;
	private GeoFenceSelectAdapter mGeoFenceSelectAdapter;
	/**
	 * Receives every HTTP reply and the cached replay, and forwards each to onHttpResultReceive.
	 */
	private HttpRspReceiver mHttpRspReceiver;
	private ReadLatestLocations mReadLatestLocations;
	private ReadGeoFenceRange mReadGeoFenceRange;
	/**
	 * Fences keyed by rid; the rid is also the spinner position and the index into
	 * mGeoFenceSelectAdapter.mIndex, so rid 3 is the fourth spinner entry.
	 */
	private HashMap<Integer, NewGeoFenceRange> mRidToGeofence;
	/**
	 * Replaced whenever the current fence changes; the same list object is handed to the click
	 * handler, the settings adapter and the edit handler, and the OK button decodes it.
	 */
	private ArrayList<SettingItem> mFenceSettingList;
	private GeoFenceSettingAdapter mFenceSettingAdapter;
	private GeoFenceSettingHandler mFenceClickHandler;
	private ImageView mBtnRangeSetting;
	private ListView mLVrangeBasicSetting;
	private TimeZones mTimeZoneData = null;
	/**
	 * Tracks whether the settings list is visible; it starts false to match the GONE visibility
	 * set in onCreate.
	 */
	private boolean isRangSettingShow = false;
	/**
	 * Stays false until the geofence read reply is handled, so spinner selections before then
	 * change nothing.
	 */
	protected boolean isSpinnerEnable = false;
	// for display
	private GeoFenceDisplayHandler mFenceDisplayHandler;
	// for edit
	private GeoFenceEditHandler mFenceEditHandler;
	/**
	 * Fence the buttons act on; when the selected rid has no fence it is replaced by a blank one
	 * and is never left null.
	 */
	private NewGeoFenceRange mCurrentGeoFence;
	/**
	 * Starts at the time zone's default spot and is replaced by the tracker's newest location if
	 * the server returns one.
	 */
	private LatLng defaultPosition;
	/**
	 * Last spinner position chosen; it stays 0 until a selection, and blank fences are built with
	 * it as their rid.
	 */
	private int mCurrentRid;
	private Gson mGson;
	private String mTrackerTimeZone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// The layout must be set before any findViewById below.
		setContentView(R.layout.tab_tracker_geofence2);
		// The receiver and its listener are set up first, because every request started later in
		// this method reports to it.
		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		mHttpRspReceiver.setIHttpResultReceiverListener(this);
		mGson = new Gson();
		mProgressDialog = UIcomponetFactory
				.getProgressDialog(ActTabTrackerRange.this);
		mRidToGeofence = new HashMap<Integer, NewGeoFenceRange>();
		mRidToGeofence.clear();

		mBtnRangeSetting = (ImageView) findViewById(R.id.BtnRangeBasicSetting);
		mLVrangeBasicSetting = (ListView) findViewById(R.id.rangeBasicSetting);
		// The settings list starts hidden, matching isRangSettingShow = false and the arrow toggle
		// below.
		mLVrangeBasicSetting.setVisibility(View.GONE);

		// toggles the basic setting list
		mBtnRangeSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips visibility: hidden shows arrows_up, shown shows arrows_down.
				if (isRangSettingShow) {
					mLVrangeBasicSetting.setVisibility(View.GONE);
					mBtnRangeSetting.setImageResource(R.drawable.arrows_up);
					isRangSettingShow = false;
				} else {
					mLVrangeBasicSetting.setVisibility(View.VISIBLE);
					mBtnRangeSetting.setImageResource(R.drawable.arrows_down);
					isRangSettingShow = true;

				}
			}

		});

		mIntent = this.getIntent();
		Bundle bundle = mIntent.getExtras();
		// The tracker id and time zone come from the launching intent's extras.
		mTid = bundle.getInt(IPCConstants.TRACKER_ID);
		mTrackerTimeZone = bundle.getString(IPCConstants.TIMEZONE);
		mTimeZoneData = new TimeZones(this);
		// The time zone table is loaded before MapLocationUtil derives the default map position
		// from mTrackerTimeZone.
		mTimeZoneData.readTimeZoneFromExcelWorkbook();
		defaultPosition = MapLocationUtil
				.getTimeZoneDefaultPosition(mTrackerTimeZone,
						ActTabTrackerRange.this);
		frag = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mGoogleMap = frag.getMap();
		// retry getting the map from the fragment
		if (mGoogleMap == null) {
			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mGoogleMap = fm.getMap();
		}
		// hide the default zoom controls
		mGoogleMap.getUiSettings().setZoomControlsEnabled(false);

		// googlemap setting end

		// btns
		mGeoFenceSelectSpinner = (Spinner) findViewById(R.id.spinnerIndex);

		mGeoFenceBtns = new GeoFenceBtns();
		mBtnEdit = (ImageButton) findViewById(R.id.buttonEdit);
		mBtnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit handler gets the fence before the message, so it works on the current
				// selection when the message is handled.
				mFenceEditHandler.setGeoFenceSource(mCurrentGeoFence);
				mFenceEditHandler
						.sendEmptyMessage(EDIT_CIRCLE_FENCE);
			}
		});
		mGeoFenceBtns.btnEdit = mBtnEdit;
		mBtnDelete = (ImageButton) findViewById(R.id.imgBtnDelete);
		mGeoFenceBtns.btnDelete = mBtnDelete;
		mBtnOk = (ImageButton) findViewById(R.id.imageButtonOK);
		mGeoFenceBtns.btnOk = mBtnOk;
		mBtnCancel = (ImageButton) findViewById(R.id.imageButtonCancel);
		mGeoFenceBtns.btnCancel = mBtnCancel;
		mBtnZoomIn = (ImageButton) findViewById(R.id.imageButtonZoomIn);
		mGeoFenceBtns.btnZoomIn = mBtnZoomIn;
		mBtnZoomOut = (ImageButton) findViewById(R.id.imageButtonZoomOut);
		mGeoFenceBtns.btnZoomOut = mBtnZoomOut;
		mBtnRangeType = (ImageButton) findViewById(R.id.btnRangeType);
		mGeoFenceBtns.btnRangeType = mBtnRangeType;
		mBtnClockWise = (ImageButton) findViewById(R.id.clockWiseBtn);
		mGeoFenceBtns.btnClockWise = mBtnClockWise;
		mBtnCounterClockWise = (ImageButton) findViewById(R.id.counterClockWiseBtn);
		mGeoFenceBtns.btnCounterClockWise = mBtnCounterClockWise;
		// The rotate buttons start hidden; the handlers get them through mGeoFenceBtns.
		mBtnClockWise.setVisibility(View.INVISIBLE);
		mBtnCounterClockWise.setVisibility(View.INVISIBLE);

		mBtnSatelliteMode = (ToggleButton) findViewById(R.id.SatelliteModBtn);
		mBtnSatelliteMode.setText(getString(R.string.str_satellite_mode));
		mBtnSatelliteMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the hybrid map type, unchecked the normal one.
				if (isChecked) {
					mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				} else {
					mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
			}
		});
		// btns end

		// handlers

		mFenceDisplayHandler = new GeoFenceDisplayHandler();
		// Both handlers share the same map, buttons and default position; only the edit handler
		// also gets the context and tracker id.
		mFenceDisplayHandler.setDefaultPosition(defaultPosition);
		mFenceDisplayHandler.setDisplayMap(mGoogleMap);
		mFenceDisplayHandler.setGeoFenceBtns(mGeoFenceBtns);

		mFenceEditHandler = new GeoFenceEditHandler();
		mFenceEditHandler.setDefaultPosition(defaultPosition);
		mFenceEditHandler.setDisplayMap(mGoogleMap);
		mFenceEditHandler.setGeoFenceBtns(mGeoFenceBtns);
		mFenceEditHandler.setContext(ActTabTrackerRange.this);
		mFenceEditHandler.setTrackerID(mTid);

		// handlers end

		// Spinner
		mGeoFenceSelectAdapter = new GeoFenceSelectAdapter();
		mGeoFenceSelectSpinner.setAdapter(mGeoFenceSelectAdapter);
		// Disabled until the geofence read reply arrives, which enables it.
		mGeoFenceSelectSpinner.setEnabled(false);
		mGeoFenceSelectSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Log.d(TAG, "Click: " + position);
						if (isSpinnerEnable) {
							// The spinner position is used directly as the rid.
							mCurrentRid = position;
							mCurrentGeoFence = mRidToGeofence.get(position);
							mFenceDisplayHandler
									.setGeoFenceSource(mCurrentGeoFence);

							// No fence for this rid: a blank one is made with this rid, an empty
							// point list and an ActivePeriod(true, 0, 24). The display handler is
							// told to show the default view.
							if (mCurrentGeoFence == null) {
								mCurrentGeoFence = new NewGeoFenceRange(
										mCurrentRid, 0, getString(R.string.str_range_name), 
										0, 0,
										new ArrayList<>(), new ActivePeriod(true,
												0, 24));
								// The setting list is rebuilt from the fence and the new list is
								// pushed to the click handler, the adapter and the edit handler so
								// all three share it.
								mFenceSettingList = GeoFenceSettingItemsFactory
										.getSettingItemList(mCurrentGeoFence);
								mFenceClickHandler
										.setFenceSettings(mFenceSettingList);
								mFenceSettingAdapter
										.setItems(mFenceSettingList);
								mFenceSettingAdapter
										.setBtnHandler(mFenceClickHandler);
								mFenceEditHandler
										.setFenceSetting(mFenceSettingList);
								mFenceDisplayHandler
										.sendEmptyMessage(DISPLAY_GEOFENCE_DEFAULT);
								mFenceSettingAdapter.notifyDataSetChanged();
							} else {
								mFenceSettingList = GeoFenceSettingItemsFactory
										.getSettingItemList(mCurrentGeoFence);
								mFenceClickHandler
										.setFenceSettings(mFenceSettingList);
								mFenceSettingAdapter
										.setItems(mFenceSettingList);
								mFenceSettingAdapter
										.setBtnHandler(mFenceClickHandler);
								mFenceEditHandler
										.setFenceSetting(mFenceSettingList);
                                // A stored fence exists, so the display handler draws it.
                                mFenceDisplayHandler.sendEmptyMessage(DISPLAY_GEOFENCE);
								mFenceSettingAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
		// Spinner end

		mFenceSettingList = new ArrayList<SettingItem>();
		// Starts empty; the adapter and the click handler share this list until a fence is
		// selected.
		mFenceSettingAdapter = new GeoFenceSettingAdapter(mFenceSettingList);
		mFenceClickHandler = new GeoFenceSettingHandler(ActTabTrackerRange.this,mFenceSettingList);

		mFenceSettingAdapter.setBtnHandler(mFenceClickHandler);
		mLVrangeBasicSetting.setAdapter(mFenceSettingAdapter);
		mLVrangeBasicSetting.setOnItemClickListener(mFenceClickHandler);

		mBtnOk.setOnClickListener(new View.OnClickListener() {
			// send the edited geofence to the server
			@Override
			public void onClick(View v) {
				Log.d(TAG, "aaaaa");
				// Builds the update from the shared setting list and the current fence; the reply
				// is handled in the UPDATE_TRACKER_RANGE branch.
				NewUpdateGeoFenceRange geofenceRange = new NewUpdateGeoFenceRange();
				geofenceRange.tid = mTid;
				geofenceRange.range = DecodeFenceSettingFactory
						.DecodeFenceSetting(mFenceSettingList,mCurrentGeoFence);
				Gson gson = new Gson();
				String geofenceRangeJSON = gson.toJson(geofenceRange);
				mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
						geofenceRangeJSON.getBytes(),
						Urls.UPDATE_TRACKER_RANGE,
						IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
						mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);
			}
		});

		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes by the current fence's rid; the reply is handled in the
				// DELETE_TRACKER_RANGE branch.
				DeleteTrackerRange deleteRange = new DeleteTrackerRange();
				deleteRange.setRid(mCurrentGeoFence.getRid());
				deleteRange.setTid(mTid);
				Gson gson = new Gson();
				mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
						gson.toJson(deleteRange).getBytes(),
						Urls.DELETE_TRACKER_RANGE,
						IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
						mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);

			}
		});

		// check cache
		VolleyHttpRsp ExistData = DataCacheFactory.getTrackerGeofencesCache()
				.get(String.valueOf(mTid));

		// Shown here; onHttpResultReceive dismisses it after a failed reply or after handling a
		// successful one.
		mProgressDialog.show();
		// Read mTid location
		mReadLatestLocations = new ReadLatestLocations();
		mReadLatestLocations.setTid(mTid);
		// Offset 0 with max 1 asks only for the newest location.
		mReadLatestLocations.setOffset(0);
		mReadLatestLocations.setMaxRecords(1);
		Gson gson = new Gson();
		mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
				gson.toJson(mReadLatestLocations).getBytes(),
				Urls.READ_TRACKER_LATEST_LOCATIONS,
				IPCConstants.CONTENT_TYPE_JSON, false);
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq,
				mHttpRspReceiver);
		startService(mHttpIntent);

		// A cached read reply is sent through the same receiver under IPCConstants.HTTP_RSP, so
		// the READ_TRACKER_RANGE branch handles it as if it came from the server.
		if (ExistData != null) {
			// deliver the cached geofences as if they came from the server
			Bundle bundle1 = new Bundle();
			bundle1.putParcelable(IPCConstants.HTTP_RSP, ExistData);
			mHttpRspReceiver.send(0, bundle1);

		} else {
			// read geofences from the server
			mReadGeoFenceRange = new ReadGeoFenceRange();
			mReadGeoFenceRange.setTid(mTid);
			Gson gson1 = new Gson();
			mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
					gson1.toJson(mReadGeoFenceRange).getBytes(),
					Urls.READ_TRACKER_RANGE,
					IPCConstants.CONTENT_TYPE_JSON, true);
			mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
					mVolleyHttpReq, mHttpRspReceiver);
			startService(mHttpIntent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		// Stops the service with the intent of the last request started.
		stopService(mHttpIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");

	}

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		// get data from server or cache
		VolleyHttpRsp mVolleyHttpRspFromServer = resultData
				.getParcelable(IPCConstants.HTTP_RSP);
		// Every reply is first parsed as RspResult to check its result code, whatever URL it came
		// from.
		RspResult mRspResult = (new Gson()).fromJson(
				new String(mVolleyHttpRspFromServer.getRspData()),
				RspResult.class);

		// On a failure code the message is shown and the dialog dismissed; no list, map or cache
		// changes.
		if (!ErrorCodeHandler.isSuccess(mRspResult.getResult())) {
			android.widget.Toast.makeText(ActTabTrackerRange.this,
					ErrorCodeHandler.getErrorMessage(mRspResult.getResult()),
					android.widget.Toast.LENGTH_SHORT).show();
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		} else {
			// Branches test the reply URL by substring and are separate ifs, not else-ifs, so each
			// one that matches runs.
			if (mVolleyHttpRspFromServer.getWhichUrl().indexOf(
					Urls.READ_TRACKER_LATEST_LOCATIONS) != -1) {
				Log.d(TAG, "READ_TRACKER_LATEST_LOCATIONS");
				RspLatestLocations mRspLatestLocations = (new Gson())
						.fromJson(new String(
								mVolleyHttpRspFromServer.getRspData()),
								RspLatestLocations.class);
				// An empty list keeps the time-zone default; otherwise the first location's
				// latitude and longitude become the default position.
				if (!mRspLatestLocations.locations.isEmpty()) {
					defaultPosition = new LatLng(
							mRspLatestLocations.locations.get(0).latitude,
							mRspLatestLocations.locations.get(0).longitude);
				}
				// Each handler keeps its own copy of the position, so both are updated.
				mFenceDisplayHandler.setDefaultPosition(defaultPosition);
				mFenceEditHandler.setDefaultPosition(defaultPosition);
			}
			if (mVolleyHttpRspFromServer.getWhichUrl().indexOf(
					Urls.READ_TRACKER_RANGE) != -1) {
                Log.d(TAG, "READ_TRACKER_RANGE");
                mRspGeoFenceRanges = (new Gson()).fromJson(
                        new String(mVolleyHttpRspFromServer.getRspData()),
                        NewRspGeoFenceRanges.class);

                // Each returned range is stored by rid and its spinner label is passed through
                // markExistGeofence.
                for (NewGeoFenceRange geoFenceRange : mRspGeoFenceRanges
                        .getRanges()) {
                    mRidToGeofence.put(geoFenceRange.getRid(), geoFenceRange);
                    mGeoFenceSelectAdapter.mIndex[geoFenceRange.getRid()] = GeoFenceUtil
                            .markExistGeofence(mGeoFenceSelectAdapter.mIndex[geoFenceRange
                                    .getRid()]);
                }
                mGeoFenceSelectAdapter.notifyDataSetChanged();
                // Rid 0 is shown first after a read, whatever ranges exist.
                mCurrentGeoFence = mRidToGeofence.get(0);
                mGeoFenceSelectSpinner.setEnabled(true);
                mFenceDisplayHandler.setGeoFenceSource(mCurrentGeoFence);
                // As in the spinner listener, a missing rid 0 gets a blank fence with mCurrentRid
                // and the default display.
                if (mCurrentGeoFence == null) {
                    mCurrentGeoFence = new NewGeoFenceRange(mCurrentRid, 0, getString(R.string.str_range_name), 0,
                            0, new ArrayList<>(), new ActivePeriod(true,
                            0, 24));
                    mFenceSettingList = GeoFenceSettingItemsFactory
                            .getSettingItemList(mCurrentGeoFence);
                    mFenceClickHandler.setFenceSettings(mFenceSettingList);
                    mFenceSettingAdapter.setItems(mFenceSettingList);
                    mFenceSettingAdapter.notifyDataSetChanged();

                    mFenceEditHandler.setFenceSetting(mFenceSettingList);
                    mFenceDisplayHandler
                            .sendEmptyMessage(DISPLAY_GEOFENCE_DEFAULT);
                } else {
                    mFenceSettingList = GeoFenceSettingItemsFactory
                            .getSettingItemList(mCurrentGeoFence);
                    mFenceClickHandler.setFenceSettings(mFenceSettingList);
                    mFenceSettingAdapter.setItems(mFenceSettingList);
                    mFenceSettingAdapter.notifyDataSetChanged();

                    mFenceEditHandler.setFenceSetting(mFenceSettingList);
                    mFenceDisplayHandler
                            .sendEmptyMessage(DISPLAY_GEOFENCE);
                }
                // Set only now, so selections before the fences load are ignored.
                isSpinnerEnable = true;
                // The whole read reply is cached under the tracker id. The next onCreate for
                // this tracker replays it instead of asking the server.
                DataCacheFactory
                        .getTrackerGeofencesCache()
                        .put(String.valueOf(mTid),
                                mVolleyHttpRspFromServer);
            }
			if (mVolleyHttpRspFromServer.getWhichUrl().indexOf(
					Urls.UPDATE_TRACKER_RANGE) != -1) {
				// update mRidToGeofence, the display and the cache
				Log.d(TAG, "UPDATE_TRACKER_RANGE");
				// The current fence object is stored under its rid, replacing any earlier entry,
				// and redrawn.
				mRidToGeofence.put(mCurrentGeoFence.getRid(), mCurrentGeoFence);
				mFenceDisplayHandler.setGeoFenceSource(mCurrentGeoFence);
				mFenceDisplayHandler
						.sendEmptyMessage(DISPLAY_GEOFENCE);
				// The saved rid's spinner label is passed through markExistGeofence again.
				mGeoFenceSelectAdapter.mIndex[mCurrentGeoFence.getRid()] = GeoFenceUtil
						.markExistGeofence(mGeoFenceSelectAdapter.mIndex[mCurrentGeoFence
								.getRid()]);
				mGeoFenceSelectAdapter.notifyDataSetChanged();

				// The cached reply is rebuilt from the map's values; HashMap order is not rid
				// order.
				ArrayList<NewGeoFenceRange> newGeofencesRange = new ArrayList<NewGeoFenceRange>(
						mRidToGeofence.values());
				mRspGeoFenceRanges.ranges = newGeofencesRange;
				VolleyHttpRsp httpRsp = DataCacheFactory
						.getTrackerGeofencesCache().get(
								String.valueOf(mTid));
				// The cache is rewritten only if an entry already exists for this tracker. The cached
				// object is changed in place and then stored again.
				if (httpRsp != null) {
					httpRsp.setRspData(mGson.toJson(mRspGeoFenceRanges)
							.getBytes());
					DataCacheFactory
							.getTrackerGeofencesCache()
							.put(String.valueOf(mTid),
									httpRsp);
				}
				Toast.makeText(ActTabTrackerRange.this, getString(R.string.str_updatesuccess),
						Toast.LENGTH_SHORT).show();
			}
			if (mVolleyHttpRspFromServer.getWhichUrl().indexOf(
					Urls.DELETE_TRACKER_RANGE) != -1) {
				// delete remove geofence at mRidToGeofence
				Log.d(TAG, "DELETE_TRACKER_RANGE");
				// Clears everything drawn on the map before the blank fence is shown.
				mGoogleMap.clear();
				Toast.makeText(ActTabTrackerRange.this, getString(R.string.str_updatesuccess),
						Toast.LENGTH_SHORT).show();
				// Drops the last character of this rid's spinner label, so a label of length n
				// keeps its first n−1 characters.
				mGeoFenceSelectAdapter.mIndex[mCurrentGeoFence.getRid()] = mGeoFenceSelectAdapter.mIndex[mCurrentGeoFence
						.getRid()].substring(
						0,
						mGeoFenceSelectAdapter.mIndex[mCurrentGeoFence
								.getRid()].length() - 1);
				mGeoFenceSelectAdapter.notifyDataSetChanged();
				// The rid is removed from the map and from the parsed read reply; the iterator is
				// needed to remove while looping.
				mRidToGeofence.remove(mCurrentGeoFence.getRid());
				Log.d(TAG, mGson.toJson(mRspGeoFenceRanges));
				Iterator<NewGeoFenceRange> geofencesIt = mRspGeoFenceRanges
						.ranges.iterator();
				while (geofencesIt.hasNext()) {
					if (geofencesIt.next().getRid() == mCurrentGeoFence
							.getRid())
						geofencesIt.remove();
				}

				VolleyHttpRsp httpRsp = DataCacheFactory
						.getTrackerGeofencesCache().get(
								String.valueOf(mTid));
				// As with update, the cache is rewritten only if an entry for this tracker exists.
				if (httpRsp != null) {
					httpRsp.setRspData(mGson.toJson(mRspGeoFenceRanges)
							.getBytes());
					DataCacheFactory
							.getTrackerGeofencesCache()
							.put(String.valueOf(mTid),
									httpRsp);
				}

				// reset to an empty geofence
				mCurrentGeoFence = new NewGeoFenceRange(mCurrentRid, 0, getString(R.string.str_range_name), 0, 0,
						new ArrayList<>(), new ActivePeriod(true, 0, 24));
				mFenceSettingList = GeoFenceSettingItemsFactory
						.getSettingItemList(mCurrentGeoFence);
				mFenceClickHandler.setFenceSettings(mFenceSettingList);
				mFenceSettingAdapter.setItems(mFenceSettingList);
				mFenceSettingAdapter.notifyDataSetChanged();
				mFenceEditHandler.setFenceSetting(mFenceSettingList);
				mFenceDisplayHandler
						.sendEmptyMessage(DISPLAY_GEOFENCE_DEFAULT);
			}
			// Reached after any successful reply, so the dialog is dismissed after the first one
			// handled.
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
	}

}
