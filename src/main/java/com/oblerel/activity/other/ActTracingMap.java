/*
 * Shows one tracker location as a marker on a Google map, in one of two modes chosen in onCreate
 * from the launching intent's extras. When the extras carry a location as JSON, zoom-out mode
 * draws it at once with the address text also passed in. Otherwise the activity asks the server
 * for the tracker's latest alert, takes the first returned location, looks up its address on a
 * background thread and sends a request to clear that alert. Drawing always goes through
 * UiHandler, which reads mCurrentMode and mCurrentLocationData, so both must be set before its
 * message is sent. Server replies reach onHttpResultReceive and are told apart by URL.
 */
package com.oblerel.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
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
import com.oblerel.data.tracker.AlertLocation;
import com.oblerel.data.tracker.ClearPendingAlerts;
import com.oblerel.data.tracker.LocationData;
import com.oblerel.data.tracker.ReadLatestAlerts;
import com.oblerel.data.tracker.RspLatestAlerts;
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

public class ActTracingMap extends FragmentActivity implements IHttpResultReceiver {

    private static final String                 TAG = "ActTracingMap";
    private static final int                    SHOW_CURRENT_LOCATION_ON_MAP = 2;

    /**
     * A Handler made with no looper argument binds to the thread that creates it, here the thread
     * constructing the activity, so messages sent from the address thread are handled where the
     * map may be changed.
     */
    private Handler                             UiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_CURRENT_LOCATION_ON_MAP)
            {
                MarkerOptions MarkerItemOpt = new MarkerOptions();

                MarkerItemOpt.title(mNickName);
                // The marker icon depends on the source of the location fix, as mapped by
                // MapLocationUtil.
                MarkerItemOpt.icon(BitmapDescriptorFactory.fromResource( MapLocationUtil.getMarkerType(mCurrentLocationData.getFromSource()) ) );

                String tmpSnippet = MapLocationUtil.getEntireLocationInfo(mCurrentLocationData);
                // The snippet is the location details, a line break and an address; the mode
                // decides where the address comes from. Since onCreate sets mCurrentMode to one of
                // only these two values, exactly one branch runs.
                final StringBuilder newSnippet = new StringBuilder();

                // zoom-out mode
                if (mCurrentMode == IPCConstants.TRACE_MAP_MODE_ZOOM_OUT) {
                    newSnippet.append(tmpSnippet);
                    newSnippet.append(System.getProperty("line.separator"));
                    newSnippet.append(mZoomOutLocationAddr);
                }

                // clear-pending-alert mode
                if (mCurrentMode == IPCConstants.TRACE_MAP_MODE_CLEAR_PEDDING_ALERT) {
                    // Only mode 1 shows a looked-up address, resolved on mAddressThread and passed
                    // in the message. Mode 2 uses the address text supplied by the caller.
                    String tmpAddr = (String) msg.obj;
                    newSnippet.append(tmpSnippet);
                    newSnippet.append(System.getProperty("line.separator"));
                    newSnippet.append(tmpAddr);
                }

                MarkerItemOpt.title(mNickName);
                MarkerItemOpt.snippet(newSnippet.toString());

                // The marker sits at the current location's coordinates; the returned Marker is
                // kept only to open its balloon below.
                Marker tmpMarker = mGoogleMap.addMarker(MarkerItemOpt.position(new LatLng(mCurrentLocationData.getLatitude(), mCurrentLocationData.getLongitude())));


                // The custom adapter shows the multi-line snippet inside the map_mark_info layout;
                // the camera then centres on the same point at zoom level 15.
                mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocationData.latitude,
                                mCurrentLocationData.longitude), 15f);
                mGoogleMap.moveCamera(center);

                // Opening the info window here shows the details without waiting for the user to
                // tap the marker.
                tmpMarker.showInfoWindow();   //SHOW INFO BALLOON


            }
        }
    };

    /**
     * Supplies only the inner contents of the balloon: because getInfoWindow returns null, the map
     * keeps its default frame and calls getInfoContents, which inflates a fresh view each time and
     * fills it with the marker's title and snippet.
     */
    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        // Use default InfoWindow frame
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
        // Defines the contents of the InfoWindow
        @Override
        public View getInfoContents(Marker marker) {

            // Getting view from the layout file map_mark_info
            View infoWindow = getLayoutInflater().inflate(R.layout.map_mark_info, null);

            // Getting reference to the TextView to set the title
            TextView title = (TextView) infoWindow.findViewById(R.id.txtTitle);
            title.setText(marker.getTitle());

            TextView snippet = (TextView) infoWindow.findViewById(R.id.txtSnippet);
            snippet.setText(marker.getSnippet());

            return infoWindow;
        }
    }



    private ClearPendingAlerts                  mClearPendingAlerts;
    /**
     * One of the two IPCConstants trace modes, fixed in onCreate and read by UiHandler to pick the
     * address source.
     */
    private int                                 mCurrentMode;
    /**
     * The location to draw: parsed from the extras in zoom-out mode, or set from the first alert
     * in onHttpResultReceive and then read by both the address thread and UiHandler.
     */
    private LocationData                        mCurrentLocationData;

    private String                              mZoomOutLocationData;
    private String                              mZoomOutLocationAddr;
    private String                              mNickName;
    /**
     * Tracker id from the extras; Bundle.getInt yields 0 when the key is absent. It goes into both
     * the read request and the clear request.
     */
    private int                                 mTid;

    private Intent                              mHttpIntent;
    private VolleyHttpReq                       mVolleyHttpReq;
    private HttpRspReceiver                     mHttpRspReceiver;
    /**
     * Lives from onCreate until onDestroy quits it.
     */
    private HandlerThread                       mAddressThread;

    private SupportMapFragment                  frag;
    private GoogleMap                           mGoogleMap;
    private ToggleButton                        btnSatelliteMode;
    private Bundle                              mBundle;
    private Intent                              mIntent;
    private Gson                                mGson;

    private RspLatestAlerts                     mRspLatestAlerts;
    private ReadLatestAlerts                    mReadLatestAlert;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracing_map);

        mGson = new Gson();
        // One receiver serves both server requests, so onHttpResultReceive must check which URL
        // each reply belongs to.
        mHttpRspReceiver = new HttpRspReceiver(new Handler());
        mHttpRspReceiver.setIHttpResultReceiverListener(this);
        // The geocoder blocks, so addresses are looked up on this thread, not the UI thread.
        mAddressThread = new HandlerThread("address");
        mAddressThread.start();

        frag =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mGoogleMap = frag.getMap();
        if(mGoogleMap==null){
            mGoogleMap =
                    ((SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map)).getMap();
        }

        btnSatelliteMode = (ToggleButton) findViewById(R.id.MapModeBtn);
        btnSatelliteMode.setText(getString(R.string.str_satellite_mode));
        // Checked shows the hybrid map type, unchecked the normal one.
        btnSatelliteMode.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }else{
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });

        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);

        mIntent = getIntent();
        // The caller must supply extras, since getExtras returns null otherwise and the reads
        // below would fail.
        mBundle = mIntent.getExtras();

        mZoomOutLocationData = mBundle.getString(IPCConstants.ZOOM_OUT_LOCATION_DATA);
        mZoomOutLocationAddr = mBundle.getString(IPCConstants.ZOOM_OUT_LOCATION_ADDR);
        mNickName = mBundle.getString(IPCConstants.TRACKER_NICK_NAME);
        mTid = mBundle.getInt(IPCConstants.TRACKER_ID);

        // The mode depends only on whether the JSON location extra is present; for example a
        // launch carrying just a nickname and tracker id takes the alert path.
        if ( mZoomOutLocationData != null ) {
            Log.d(TAG, "TRACE_MAP_MODE_ZOOM_OUT");
            mCurrentMode = IPCConstants.TRACE_MAP_MODE_ZOOM_OUT;
            mCurrentLocationData = mGson.fromJson(mZoomOutLocationData, LocationData.class);

        } else {
            Log.d(TAG, "TRACE_MAP_MODE_CLEAR_PEDDING_ALERT");
            mCurrentMode = IPCConstants.TRACE_MAP_MODE_CLEAR_PEDDING_ALERT;
        }


        if ( mCurrentMode == IPCConstants.TRACE_MAP_MODE_CLEAR_PEDDING_ALERT ) {
            // Request the latest alert of this tracker
            mReadLatestAlert = new ReadLatestAlerts(mTid,0,1);
            // The body is the Gson JSON of the read request, posted to READ_TRACKER_LATEST_ALERTS
            // through the HTTP service; its reply arrives later in onHttpResultReceive.
            mVolleyHttpReq = VolleyReqFactory.getHttpReq(
                    IPCConstants.HTTP_POST,
                    new Gson().toJson(mReadLatestAlert).getBytes(),
                    Urls.READ_TRACKER_LATEST_ALERTS,
                    IPCConstants.CONTENT_TYPE_JSON,
                    false);
            mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
            startService(mHttpIntent);
        }

        if ( mCurrentMode == IPCConstants.TRACE_MAP_MODE_ZOOM_OUT ) {
            // Zoom-out mode already has its location, so it draws at once with no message object,
            // which that branch never reads.
            UiHandler.sendEmptyMessage(SHOW_CURRENT_LOCATION_ON_MAP);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any address lookup still queued, so no marker message comes
        // from it after teardown.
        mAddressThread.quit();
    }

    @Override
    public void onHttpResultReceive(int resultCode, Bundle resultData) {
        VolleyHttpRsp httpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);
        // The same bytes are parsed twice: first only for the result code, then below as the full
        // alert reply. A reply whose result is not a success gets neither a marker nor a toast.
        RspResult mRspResult = new Gson().fromJson( new String( httpRsp.getRspData()),RspResult.class);
        if (ErrorCodeHandler.isSuccess(mRspResult.getResult()))
        {
            // Both URL checks run on every successful reply; only the one matching the reply's
            // URL, compared case-insensitively, does anything.
            if (httpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_TRACKER_LATEST_ALERTS))
            {
                mRspLatestAlerts = mGson.fromJson( new String( httpRsp.getRspData()),RspLatestAlerts.class);
                // With no pending alert left there is nothing to draw or clear.
                if (mRspLatestAlerts.locations.isEmpty()) {
                    Toast.makeText(this, getString(R.string.str_norecord), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the first returned alert is drawn and cleared.
                AlertLocation alertLocation = mRspLatestAlerts.locations.get(0);
                mCurrentLocationData = alertLocation.location;
                // The lookup runs on mAddressThread, and its String result travels as msg.obj to
                // UiHandler, which casts it back and appends it to the snippet.
                new Handler(mAddressThread.getLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UiHandler.obtainMessage(SHOW_CURRENT_LOCATION_ON_MAP, AddressUtil.getAddressFromLocation(
                                mCurrentLocationData.getLatitude(),
                                mCurrentLocationData.getLongitude())).sendToTarget();
                    }
                });

                // The clear request names the alert being drawn, passing its aid in both positions.
                // It is sent after the address lookup has been queued.
                mClearPendingAlerts = new ClearPendingAlerts(mTid,alertLocation.aid,alertLocation.aid);
                mVolleyHttpReq = VolleyReqFactory.getHttpReq(
                        IPCConstants.HTTP_POST,
                        new Gson().toJson(mClearPendingAlerts).getBytes(),
                        Urls.CLEAR_PENDING_ALERT,
                        IPCConstants.CONTENT_TYPE_JSON,
                        false);
                mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
                startService(mHttpIntent);
            }
            // The clear reply only tells the user the alert is now read; it does not touch the
            // map.
            if (httpRsp.getWhichUrl().equalsIgnoreCase(Urls.CLEAR_PENDING_ALERT))
            {
                Toast.makeText(
                        this,
                        getString(R.string.str_alert_has_read),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
