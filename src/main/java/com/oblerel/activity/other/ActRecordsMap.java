/*
 * Shows one tracker's recorded locations for a chosen date on a Google map, fifty at a time, and
 * lets the user page through them, step between markers and mark alerts as read. onResume, the
 * paging buttons and the clear buttons post JSON requests to an HTTP service, or replay a cached
 * history page, and the replies come back through onHttpResultReceive. That method stores the
 * history page, matches its location ids against the latest alerts and posts SHOW_MAP to
 * mUiHandler, which redraws markers, the route line and the time labels. A redraw follows only an
 * alerts or clear reply and draws whatever page mRspHistoricalLocations holds at that moment, so
 * the history reply has to arrive first for a new page to appear.
 */
package com.oblerel.activity.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.oblerel.data.tracker.AlertLocation;
import com.oblerel.data.tracker.ClearPendingAlerts;
import com.oblerel.data.tracker.LocationData;
import com.oblerel.data.tracker.ReadHistoricalLocations;
import com.oblerel.data.tracker.ReadLatestAlerts;
import com.oblerel.data.tracker.RspHistoricalLocations;
import com.oblerel.data.tracker.RspLatestAlerts;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.AddressUtil;
import com.oblerel.utils.BitMapCache;
import com.oblerel.utils.DataCacheFactory;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.MapLocationUtil;
import com.oblerel.utils.UIcomponetFactory;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Acts as the IHttpResultReceiver registered on mHttpRspReceiver; most fields are shared between
 * the click listeners, the reply handler and mUiHandler.
 */
public class ActRecordsMap extends FragmentActivity implements IHttpResultReceiver {
	private final String TAG = "ActRecordsMap";
	/**
	 * Message codes handled by mUiHandler; whichever code arrives, the handler ends by dismissing
	 * the progress dialog.
	 */
	private static final int SHOW_MAP = 3;
	private static final int COMPLETE_GET_AVATER = 4;
	private static final int NO_MORE_RECORD = -1;

	/**
	 * Page size: the history request asks for this many locations and each paging press moves
	 * offset by the same amount, so offsets step 0, 50, 100 and so on.
	 */
	private static final int DISPLAY_MARKER_UNIT = 50;
	private static final int DEFAULT_OFFSET = 0;
	private static final int NUM_OF_MAX_ALERTS = 65535;

	protected Button mBtnClearAlert;
	protected Button mBtnClearAllAlert;

	private Intent mIntent;
	private Bundle mBundle;
	private SupportMapFragment frag;
	private GoogleMap googleMap;
	private ToggleButton mBtnSatelliteMode;
	private String trackerNickName;
	private int trackerID;
	private String currentDate;

	private TextView mTVtrackerNickName;
	private TextView mTVstartTime;
	private TextView mTVendTime;

	private ProgressDialog mProgressDialog;

	private RspHistoricalLocations mRspHistoricalLocations;
	private ReadHistoricalLocations mReadHistoricalLocations;

	private RspLatestAlerts mRspLatestAlerts;
	private ReadLatestAlerts mReadLatestAlerts;

	private ImageButton mImgBtmFront;
	private ImageButton mImgBtnBack;
	private ImageButton mImgBtnLeft;
	private ImageButton mImgBtnRight;

	private ImageView mImgAvatar;
	private ClearPendingAlerts mClearPendingAlerts;
	/**
	 * Filled in the same order as currentMarklist, so a marker's base text is found by its list
	 * index; it holds the snippet before any address is appended.
	 */
	private ArrayList<String> markInfoList = new ArrayList<String>();
	/**
	 * Markers of the drawn page from earliest (index 0) to latest, in the order the SHOW_MAP loop
	 * adds them; the left and right buttons move through this order.
	 */
	private ArrayList<Marker> currentMarklist = new ArrayList<Marker>();

	/**
	 * Index in currentMarklist of the selected marker, set by ClickMarkerHandler; after a redraw
	 * it points at the latest location, the last entry.
	 */
	private int focusMarkIndex = 0;
	/**
	 * Alert id of the selected marker, updated only when that marker carries an alert; the single
	 * clear button sends it as both bounds.
	 */
	private int foucsAid;
	/**
	 * Smallest and largest alert ids found on the current page; clear-all sends this pair as its
	 * range.
	 */
	private int startAid;
	private int endAid;
	/**
	 * Start index of the current history page; changed by the paging buttons and rolled back when
	 * a forward page comes back empty.
	 */
	private int offset;

	/**
	 * True when at least one location of the page has an alert; decides whether SHOW_MAP shows the
	 * clear-all button.
	 */
	private Boolean isALertInCurrentMap = false;
	/**
	 * Map marker id to its location, rebuilt on every redraw so a clicked marker can be traced
	 * back to its lid.
	 */
	private HashMap<String, LocationData> mMarkerIDtoHisLocMap;
	/**
	 * Location id to alert id for page locations that appear in the latest alerts reply; if two
	 * alerts share a lid, the later one in the reply wins.
	 */
	private HashMap<Long, Integer> mLidAidHashMap;

	private HandlerThread controllerThread;
	private HttpRspReceiver mHttpRspReceiver;
	private Intent mHttpIntent;
	private VolleyHttpReq mVolleyHttpReq;
	private Bitmap mAvatarBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_records_map);
		offset = DEFAULT_OFFSET;

		controllerThread = new HandlerThread("controller");
		controllerThread.start();

		mMarkerIDtoHisLocMap = new HashMap<String, LocationData>();

		mProgressDialog = UIcomponetFactory.getProgressDialog(this);
		mProgressDialog.show();

		mLidAidHashMap = new HashMap<Long, Integer>();

		mHttpRspReceiver = new HttpRspReceiver(new Handler());
		// Registers this activity as the target for service replies and for cached pages replayed
		// with send.
		mHttpRspReceiver.setIHttpResultReceiverListener(this);

		mIntent = getIntent();
		mBundle = mIntent.getExtras();

		trackerNickName = mBundle.getString(IPCConstants.TRACKER_NAME);
		// The id arrives as a long extra and is narrowed to int for the request objects and cache
		// keys.
		trackerID = (int) mBundle.getLong(IPCConstants.TRACKER_ID);
		currentDate = mBundle.getString(IPCConstants.HISTORY_RECORDS_DATE);

		mImgAvatar = (ImageView) findViewById(R.id.imageViewPhoto);
		mTVtrackerNickName = (TextView) findViewById(R.id.textViewName);
		mTVstartTime = (TextView) findViewById(R.id.tvStartTime);
		mTVendTime = (TextView) findViewById(R.id.tvEndTime);

		/* set the current Name of the tracker */
		mTVtrackerNickName.setText(trackerNickName);

		frag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		googleMap = frag.getMap();
		mClearPendingAlerts = new ClearPendingAlerts();
		mClearPendingAlerts.setTid(trackerID);
		mBtnSatelliteMode = (ToggleButton) findViewById(R.id.toggleMapModeBtn);
		mBtnSatelliteMode.setText(getString(R.string.str_satellite_mode));
		mBtnSatelliteMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				} else {
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}

			}
		});

		googleMap.getUiSettings().setZoomControlsEnabled(false);

		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {

				// Tapping empty map drops the marker selection, so the single clear button is
				// hidden while foucsAid keeps its last value.
				mBtnClearAlert.setVisibility(View.INVISIBLE);
			}
		});

		// check if map is created successfully or not
		if (googleMap == null) {
			googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

		}
		mImgBtmFront = (ImageButton) findViewById(R.id.imageViewFront);
		mImgBtnBack = (ImageButton) findViewById(R.id.imageViewBack);

		mImgBtmFront.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "press mImgBtmFront");
				mProgressDialog.show();
				// Moves forward one page before knowing it exists; if the reply is empty,
				// onHttpResultReceive steps offset back, e.g. 100 becomes 150 and returns to 100.
				offset += DISPLAY_MARKER_UNIT;

				mReadHistoricalLocations.setOffset(offset);
				// A page already fetched is replayed from the cache, keyed by its offset as text
				// such as "50", through the same receiver as a server reply, so both follow one
				// path.
				VolleyHttpRsp volleyHttpRspFromCache = DataCacheFactory.getTrackerRecordCache().get(String.valueOf(mReadHistoricalLocations.getOffset()));
				if (volleyHttpRspFromCache != null) {

					Bundle bundle = new Bundle();
					bundle.putParcelable(IPCConstants.HTTP_RSP, volleyHttpRspFromCache);
					mHttpRspReceiver.send(0, bundle);

				} else {
					mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mReadHistoricalLocations).getBytes(), Urls.READ_TRACKER_HISTORY_LOCATIONS, IPCConstants.CONTENT_TYPE_JSON, true);
					mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
					startService(mHttpIntent);
				}

				// The alerts are fetched again on each page change because the redraw is triggered
				// by their reply, which also rebuilds the lid-to-alert map for the new page.
				mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mReadLatestAlerts).getBytes(), Urls.READ_TRACKER_LATEST_ALERTS, IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);
			}
		});
		mImgBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d(TAG, "press mImgBtnBack");

				// From offset 50 this gives 0 and loads the first page; from 0 it gives -50,
				// nothing is requested and only the no-record toast appears.
				int newOffset = offset - DISPLAY_MARKER_UNIT;
				if (newOffset >= 0) {
					offset = newOffset;
					Log.d(TAG, "newOffset:" + newOffset);
					mProgressDialog.show();

					mReadHistoricalLocations.setOffset(newOffset);
					VolleyHttpRsp volleyHttpRspFromCache = DataCacheFactory.getTrackerRecordCache().get(String.valueOf(mReadHistoricalLocations.getOffset()));
					if (volleyHttpRspFromCache != null) {
						Bundle bundle = new Bundle();
						bundle.putParcelable(IPCConstants.HTTP_RSP, volleyHttpRspFromCache);
						mHttpRspReceiver.send(0, bundle);
					} else {
						mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mReadHistoricalLocations).getBytes(), Urls.READ_TRACKER_HISTORY_LOCATIONS, IPCConstants.CONTENT_TYPE_JSON, true);
						mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
						startService(mHttpIntent);
					}

					mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mReadLatestAlerts).getBytes(), Urls.READ_TRACKER_LATEST_ALERTS, IPCConstants.CONTENT_TYPE_JSON, false);
					mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
					startService(mHttpIntent);
				} else {

					mUiHandler.sendEmptyMessage(NO_MORE_RECORD);
				}

			}
		});
		mImgBtnRight = (ImageButton) findViewById(R.id.imageViewRight);
		mImgBtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int NumOfMark = currentMarklist.size();
				// Right moves to the next later location; with five markers and focus on index 4
				// there is none, so a toast is shown.
				if ((focusMarkIndex + 1) < NumOfMark) {
					new ClickMarkerHandler().onMarkerClick(currentMarklist.get(focusMarkIndex + 1));
				} else {
					Toast.makeText(ActRecordsMap.this, getString(R.string.str_norecord), Toast.LENGTH_SHORT).show();
				}

			}
		});
		mImgBtnLeft = (ImageButton) findViewById(R.id.imageViewLeft);
		mImgBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Left moves to the next earlier location; index 0 is the earliest, so from there
				// only a toast appears.
				if ((focusMarkIndex - 1) >= 0) {
					new ClickMarkerHandler().onMarkerClick(currentMarklist.get(focusMarkIndex - 1));
				} else {
					Toast.makeText(ActRecordsMap.this, getString(R.string.str_norecord), Toast.LENGTH_SHORT).show();
				}

			}
		});
		mBtnClearAlert = (Button) findViewById(R.id.clearAlertButton);
		mBtnClearAlert.setText(getString(R.string.clear_unread_alert));
		mBtnClearAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mProgressDialog.show();
				// Clears one alert by sending the selected aid as both min and max; the reply
				// handler uses the equal bounds to remove just that entry.
				mClearPendingAlerts.setMinAidMaxAid(foucsAid, foucsAid);

				mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mClearPendingAlerts).getBytes(), Urls.CLEAR_PENDING_ALERT, IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);

			}
		});
		mBtnClearAllAlert = (Button) findViewById(R.id.clearAllAlertButton);
		mBtnClearAllAlert.setText(R.string.str_clear_all_alerts);
		mBtnClearAllAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressDialog.show();

				// Sends the page's whole alert id range, from startAid to endAid.
				mClearPendingAlerts.setMinAidMaxAid(startAid, endAid);

				mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mClearPendingAlerts).getBytes(), Urls.CLEAR_PENDING_ALERT, IPCConstants.CONTENT_TYPE_JSON, false);
				mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
				startService(mHttpIntent);

			}
		});
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Both request objects are reused for the life of the activity; the paging buttons change
		// only the history offset, while the alerts query keeps the default offset.
		mReadHistoricalLocations = new ReadHistoricalLocations(trackerID, DEFAULT_OFFSET, currentDate, DISPLAY_MARKER_UNIT);
		mReadLatestAlerts = new ReadLatestAlerts(trackerID, DEFAULT_OFFSET, NUM_OF_MAX_ALERTS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		mProgressDialog.setMessage(ActRecordsMap.this.getResources().getString(R.string.str_loading));

		// On each resume the page at the current offset is shown again, from the cache when
		// possible, and the alerts are fetched so the redraw runs.
		VolleyHttpRsp volleyHttpRspFromCache = DataCacheFactory.getTrackerRecordCache().get(String.valueOf(mReadHistoricalLocations.getOffset()));
		if (volleyHttpRspFromCache != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable(IPCConstants.HTTP_RSP, volleyHttpRspFromCache);
			mHttpRspReceiver.send(0, bundle);

		} else {
			mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mReadHistoricalLocations).getBytes(), Urls.READ_TRACKER_HISTORY_LOCATIONS, IPCConstants.CONTENT_TYPE_JSON, true);
			mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
			startService(mHttpIntent);
		}

		mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mReadLatestAlerts).getBytes(), Urls.READ_TRACKER_LATEST_ALERTS, IPCConstants.CONTENT_TYPE_JSON, false);
		mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
		startService(mHttpIntent);

		// The avatar is requested only when the bitmap cache has none for this tracker id; the
		// image reply branch stores it there.
		if (BitMapCache.getImage(String.valueOf(trackerID)) == null) {

			mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_GET, " ".getBytes(), Urls.READ_TRACKER_AVATAR + String.valueOf(trackerID), null, false);
			mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
			startService(mHttpIntent);

		} else {
			mImgAvatar.setImageBitmap(BitMapCache.getImage(String.valueOf(trackerID)));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		if (BitMapCache.getImage(String.valueOf(trackerID)) != null) {
			mImgAvatar.destroyDrawingCache();
		}
		// Dismissing here keeps the dialog from staying up while the activity is off screen.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the looper of the HandlerThread started in onCreate.
		controllerThread.quit();
	}

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData) {
		// resultCode is not read; the bundle carries the parcelable response whether it came from
		// the service or from the cache.
		VolleyHttpRsp volleyhttpRspFromServer = resultData.getParcelable(IPCConstants.HTTP_RSP);

		// Only JSON replies go through the result check and URL dispatch; image replies are
		// handled by the branch at the end.
		if (volleyhttpRspFromServer.getRspContentType().equalsIgnoreCase(IPCConstants.CONTENT_TYPE_JSON)) {

			RspResult mRspResult = new Gson().fromJson(new String(volleyhttpRspFromServer.getRspData()), RspResult.class);
			// A failure code ends all handling of this reply, so an alerts error leaves the
			// previous map on screen.
			if (!ErrorCodeHandler.isSuccess(mRspResult.getResult())) {
				Toast.makeText(this, ErrorCodeHandler.getErrorMessage(mRspResult.getResult()), Toast.LENGTH_SHORT).show();
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				return;
			}

			// The reply kind is found by matching the endpoint text inside the request URL.
			if (volleyhttpRspFromServer.getWhichUrl().indexOf(Urls.READ_TRACKER_HISTORY_LOCATIONS) != -1) {
				Log.d(TAG, "READ_TRACKER_HISTORY_LOCATIONS");
				RspHistoricalLocations tmpRspHistoricalLocations = new Gson().fromJson(new String(volleyhttpRspFromServer.getRspData()), RspHistoricalLocations.class);
				// An empty page is neither stored nor cached, so the previous page stays in
				// mRspHistoricalLocations and is what the following alerts reply redraws.
				if (tmpRspHistoricalLocations.locations.size() != 0) {
					mRspHistoricalLocations = tmpRspHistoricalLocations;
					DataCacheFactory.getTrackerRecordCache().put(String.valueOf(mReadHistoricalLocations.getOffset()), volleyhttpRspFromServer);
				} else {
					// At offset 0 an empty page is left for the alerts branch below, which reports
					// no records while no page has been stored.
					if (offset != DEFAULT_OFFSET) {
						offset = offset - DISPLAY_MARKER_UNIT;
						mUiHandler.sendEmptyMessage(NO_MORE_RECORD);
					}
				}

			}
			if (volleyhttpRspFromServer.getWhichUrl().indexOf(Urls.READ_TRACKER_LATEST_ALERTS) != -1) {
				Log.d(TAG, "READ_TRACKER_LATEST_ALERTS");
				mRspLatestAlerts = new Gson().fromJson(new String(volleyhttpRspFromServer.getRspData()), RspLatestAlerts.class);

				mLidAidHashMap.clear();

				// No page is stored while the date has no locations, so there is nothing to mark or
				// draw.
				if (mRspHistoricalLocations == null) {
					mUiHandler.sendEmptyMessage(NO_MORE_RECORD);
					return;
				}

				// Nested match over every page location and every alert, comparing lids as
				// primitive longs; e.g. 50 locations and 200 alerts take 10,000 comparisons.
				for (LocationData locData : mRspHistoricalLocations.locations) {
					for (AlertLocation alertLocData : mRspLatestAlerts.locations) {
						if (locData.lid.longValue() == alertLocData.location.lid.longValue()) {
							mLidAidHashMap.put(locData.lid.longValue(), alertLocData.aid);
						}
					}
				}

				// Example: aids 12, 7 and 30 on the page give startAid 7 and endAid 30.
				if (mLidAidHashMap.size() != 0) {

					startAid = Collections.min(mLidAidHashMap.values());
					endAid = Collections.max(mLidAidHashMap.values());
					Log.d(TAG, "startAid:" + startAid + "endAid:" + endAid);
					isALertInCurrentMap = true;

				} else {

					isALertInCurrentMap = false;
				}

				mUiHandler.sendEmptyMessage(SHOW_MAP);
			}

			// The clear reply only updates the local map and redraws; it does not fetch the alerts
			// again.
			if (volleyhttpRspFromServer.getWhichUrl().indexOf(Urls.CLEAR_PENDING_ALERT) != -1) {
				Log.d(TAG, "CLEAR_PENDING_ALERT");
				Toast.makeText(this, ActRecordsMap.this.getResources().getString(R.string.str_alert_has_read), Toast.LENGTH_SHORT).show();
				// A single clear sends the same aid as min and max, and so does clear-all on a page
				// with one alert, so equal bounds remove only that aid's entry; any other range came
				// from clear-all and empties the map.
				if (mClearPendingAlerts.getMaxAid() == mClearPendingAlerts.getMinAid()) {
					// values().remove drops one entry whose value equals the aid, which removes
					// that marker's alert icon on the redraw.
					mLidAidHashMap.values().remove(mClearPendingAlerts.getMinAid());
				} else {

					mLidAidHashMap.clear();
				}

				mUiHandler.sendEmptyMessage(SHOW_MAP);
				isALertInCurrentMap = mLidAidHashMap.size() > 0;

			}
		}
		// Checked whether or not the JSON branch ran; the decoded bitmap is shown and cached under
		// the tracker id, which stops onResume from requesting it again.
		if (volleyhttpRspFromServer.getRspContentType().equalsIgnoreCase(IPCConstants.CONTENT_TYPE_IMG) && volleyhttpRspFromServer.getWhichUrl().contains(Urls.READ_TRACKER_AVATAR)) {
			Log.d(TAG, "READ_TRACKER_AVATAR");
			mAvatarBitmap = BitmapFactory.decodeByteArray(volleyhttpRspFromServer.getRspData(), 0, volleyhttpRspFromServer.getRspData().length);
			mImgAvatar.setImageBitmap(mAvatarBitmap);
			BitMapCache.storeImage(String.valueOf(trackerID), mAvatarBitmap);
		}

	}

	/**
	 * Runs the map and widget updates for the three message codes on the handler's looper.
	 */
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == SHOW_MAP) {
				Log.d(TAG, "SHOW_MAP");
				// Hidden on every redraw; selecting the latest marker below shows it again if that
				// location has an alert.
				mBtnClearAlert.setVisibility(View.INVISIBLE);
				if (isALertInCurrentMap) {
					mBtnClearAllAlert.setVisibility(View.VISIBLE);
				} else {
					mBtnClearAllAlert.setVisibility(View.INVISIBLE);
				}

				// The map, both lists and the marker map are emptied together so list indexes and
				// marker ids refer only to the new markers.
				googleMap.clear();
				currentMarklist.clear();
				markInfoList.clear();
				mMarkerIDtoHisLocMap.clear();
				googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
				PolylineOptions polylineOpt = new PolylineOptions();

				// the last index holds the earliest location, index zero the latest
				for (int locIdx = mRspHistoricalLocations.locations.size() - 1; locIdx >= 0; locIdx--) {
					LocationData locationData = mRspHistoricalLocations.locations.get(locIdx);

					LatLng point = new LatLng(locationData.getLatitude(), locationData.getLongitude());

					// Only locations whose source passes isDrawLine join the route line, but every
					// location gets a marker.
					if (MapLocationUtil.isDrawLine(locationData.fromSource)) {
						// connecting lines
						polylineOpt.add(point);
					}

					MarkerOptions markerItem = new MarkerOptions();
					long currentLid = mRspHistoricalLocations.locations.get(locIdx).lid;

					// Locations with an alert get the alert icon; others get the icon for their
					// source.
					if (mLidAidHashMap.get(currentLid) != null) {
						markerItem.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_alert));
					} else {
						markerItem.icon(BitmapDescriptorFactory.fromResource(MapLocationUtil.getMarkerType(locationData.getFromSource())));
					}

					markerItem.title(trackerNickName);
					markerItem.snippet(MapLocationUtil.getEntireLocationInfo(locationData));
					// adding marker

					Marker tmpMarker = googleMap.addMarker(markerItem.position(point));
					mMarkerIDtoHisLocMap.put(tmpMarker.getId(), mRspHistoricalLocations.locations.get(locIdx));

					currentMarklist.add(tmpMarker);
					markInfoList.add(MapLocationUtil.getEntireLocationInfo(locationData));

					// Index 0 is the latest and is added last, so the camera centres on it at zoom
					// 13 and it becomes the selected marker, making focusMarkIndex the last list
					// index.
					if (locIdx == 0) {
						// move to the 13 zoom Level
						CameraUpdate center = CameraUpdateFactory.newLatLngZoom(point, 13);
						googleMap.moveCamera(center);
						new ClickMarkerHandler().onMarkerClick(tmpMarker);
					}
				}
				// Start shows the earliest event time and end the latest, taken from the two ends
				// of the page list.
				int lastHistoryLoctionIndex = mRspHistoricalLocations.locations.size() - 1;
				mTVstartTime.setText(mRspHistoricalLocations.locations.get(lastHistoryLoctionIndex).eventTime);
				mTVendTime.setText(mRspHistoricalLocations.locations.get(0).eventTime);

				polylineOpt.color(Color.RED);
				googleMap.addPolyline(polylineOpt).setWidth(5);

				// A fresh listener is set on each redraw; it keeps no state of its own and works
				// only through the activity fields.
				googleMap.setOnMarkerClickListener(new ClickMarkerHandler());

				Log.d(TAG, "END");
			}
			// Shows the cached avatar for this tracker, or the default photo when none is cached.
			if (msg.what == COMPLETE_GET_AVATER) {
				Log.d(TAG, "COMPLETE_GET_AVATER");
				if (BitMapCache.getImage(String.valueOf(trackerID)) != null) {
					mImgAvatar.setImageBitmap(BitMapCache.getImage(String.valueOf(trackerID)));
				} else {
					mImgAvatar.setImageResource(R.drawable.photo);
				}
			}
			if (msg.what == NO_MORE_RECORD) {
				Toast.makeText(ActRecordsMap.this, ActRecordsMap.this.getString(R.string.str_norecord), Toast.LENGTH_SHORT).show();
				Log.d(TAG, "NO_MORE_RECORD");
			}

			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

		};
	};

	/** Customizes the contents of the marker info window. */
	private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		public CustomInfoWindowAdapter() {

		}

		/**
		 * Returning null makes the map keep its default frame and ask getInfoContents for the
		 * body.
		 */
		@Override
		public View getInfoWindow(Marker arg0) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Inflated on each call; the title is the tracker's nick name and the snippet the
			// marker's current text, which includes the address after a selection.
			View infoWindow = getLayoutInflater().inflate(R.layout.map_mark_info, null);

			TextView title = ((TextView) infoWindow.findViewById(R.id.txtTitle));
			title.setText(marker.getTitle());

			TextView snippet = ((TextView) infoWindow.findViewById(R.id.txtSnippet));
			snippet.setText(marker.getSnippet());

			return infoWindow;
		}
	}

	/**
	 * Handles map taps on markers and is also called directly by the arrow buttons and the redraw
	 * to select a marker.
	 */
	private class ClickMarkerHandler implements GoogleMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {

			// Records the marker's position in the drawn order, which the arrow buttons step from.
			focusMarkIndex = currentMarklist.indexOf(marker);
			String currentAddress = AddressUtil.getAddressFromLocation(marker.getPosition().latitude, marker.getPosition().longitude);

			// Built from the stored base text, not the marker's current snippet, so selecting the
			// same marker again does not append the address twice.
			String newSnippet = markInfoList.get(focusMarkIndex) + "\n" + currentAddress;
			marker.setSnippet(newSnippet);

			LocationData selectLocData = mMarkerIDtoHisLocMap.get(marker.getId());

			Long focusLid = selectLocData.lid;
			// The clear button is shown only for a location with an alert, and foucsAid changes
			// only then.
			if (mLidAidHashMap.get(focusLid) != null) {
				foucsAid = mLidAidHashMap.get(focusLid);
				mBtnClearAlert.setVisibility(View.VISIBLE);
			}
			if (mLidAidHashMap.get(focusLid) == null) {
				mBtnClearAlert.setVisibility(View.INVISIBLE);
			}

			marker.showInfoWindow();
			CameraUpdate argcenter = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), googleMap.getCameraPosition().zoom);
			googleMap.moveCamera(argcenter);
			// Returning false lets the map also run its default marker-click handling, centring
			// the marker and opening its info window.
			return false;
		}
	}

}
