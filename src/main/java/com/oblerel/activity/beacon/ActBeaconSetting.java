/*
 * Shows one beacon's settings as a list beside a map marker, and lets the user view, update or
 * register that beacon depending on a mode passed in the launching intent. onResume reads the mode
 * and the beacon brief from the intent and posts the mode to mUIhandler, which draws the marker,
 * builds the settings list and sets up the update button. Marker drags, the cell-position button
 * and address lookups all write new coordinates into mCurrentBeaconInfo and into the LOCATION and
 * ADDRESS list items. The update button sends a JSON request through an HTTP service, and
 * onHttpResultReceive handles the reply. On an update it returns the beacon to the caller; on a
 * registration it adds the beacon to the cached beacon list and goes back to ActBeaconManager.
 */
package com.oblerel.activity.beacon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.oblerel.activity.tab.basic.SettingItem;
import com.oblerel.data.beacon.BeaconInfo;
import com.oblerel.data.beacon.BriefBeaconInfo;
import com.oblerel.data.beacon.RegisterBeaconDevice;
import com.oblerel.data.beacon.RspBriefBeaconInfo;
import com.oblerel.data.beacon.RspCreateBeaconDevice;
import com.oblerel.data.beacon.UpdateBeaconInfo;
import com.oblerel.data.tracker.CGeoPoint;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.AddressUtil;
import com.oblerel.utils.DataCacheFactory;
import com.oblerel.utils.ErrorCodeHandler;
import com.oblerel.utils.GeoFenceUtil;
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
 * Receives HTTP service results through IHttpResultReceiver and marker drag events through
 * OnMarkerDragListener. Both paths edit mCurrentBeaconInfo and the settings list that mUIhandler
 * sets up.
 */
public class ActBeaconSetting extends FragmentActivity implements IHttpResultReceiver,
        GoogleMap.OnMarkerDragListener
{
   private static final String TAG = "ActBeaconSetting";

   /**
    * Mode values come from the WHICH_BEACON_MODE extra and are also used as mUIhandler message
    * codes. Every code here must therefore stay distinct, or one handler branch would run for
    * another's message.
    */
   public static final int BEACON_MODE_OWNER = 0;
   public static final int BEACON_MODE_REF = 1;
   public static final int BEACON_INFO_REFRESH = 5;
   public static final int BEACON_INFO_REF_ADD = 4;
   public static final int BEACON_MODE_REGISTER = 3;
   /**
    * Posted from onCreate when the network provider has no last-known location. mUIhandler has no
    * branch for -1, so the message only reaches the progress-dialog dismiss at the end of
    * handleMessage.
    */
   public static final int DISPLAY_LOC_ERRRO_ON_MAP = -1;
   /**
    * Message codes for mUIhandler. Of codes 11 to 13, only COMPLETE_GET_CELL_LOCTION is posted
    * within this class. mUIhandler is also given to mBeaconSettingItemHandler.
    */
   public static final int COMPLETE_TRANSLATE_ADDRESS_TO_LATLNG = 11;
   public static final int COMPLETE_TRANSLATE_LATLNG_TO_ADDRESS = 12;
   public static final int COMPLETE_GET_CELL_LOCTION = 13;
   public static final int COMPLETE_BEACON_UPDATE = 21;

   /**
    * The beacon on screen, taken from the intent in onResume. Nickname and coordinate edits are
    * written into it. After a successful update it is returned to the caller; after a registration
    * it is added to the cached list.
    */
   private BriefBeaconInfo mCurrentBeaconInfo;
   private GoogleMap googleMap;

   private ListView mLVbeaconSetting;
   private ArrayList<SettingItem> mBeaconSettingList;
   /**
    * Handles list-item clicks. It holds the same list reference as mBeaconSettingList, so item
    * edits it makes are what the update click reads back.
    */
   private BeaconSettingItemHandler mBeaconSettingItemHandler;
   private BeaconSettingAdapter mBeaconSettingAdapter;

   /**
    * -1 when the intent has no mode extra; onResume then posts no mode message.
    */
   private int whichMode;
   private Marker mCurrentMarker;

   private MarkerOptions mCurrentMarkerOpt;
   /**
    * Reused request body. Its beaconInfo list is cleared before each send.
    */
   private UpdateBeaconInfo mUpdateBeaconInfo;
   private Gson mGson;
   private VolleyHttpReq mVolleyHttpReq;
   private Intent mHttpIntent;

   private HttpRspReceiver mHttpRspReceiver;
   private ProgressDialog mProgressDialog;

   private ImageButton mImgBtnUpdate;
   private ImageButton mIVCellPositionImageBtn;

   private SupportMapFragment mMapFrag;
   private RegisterBeaconDevice mRegisterBeaconDevice;
   /**
    * Reused entry that goes into mUpdateBeaconInfo on each update click.
    */
   private BeaconInfo mBeaconInfo;

   /**
    * Set only in register mode and sent as the registration password.
    */
   private String mCurrentBeaconPassword;

   private AlertDialog.Builder mAlertDialogBuilder;
   private LayoutInflater mAlertDialogInflater;
   private View mViewAlertEdit;
   private LocationManager mLocationManager;
   /**
    * Last-known network location at creation. It only decides whether DISPLAY_LOC_ERRRO_ON_MAP is
    * posted.
    */
   private Location cellPhoneLoc;
   private CameraUpdate mCameraUpdate;
   /**
    * Latest fix from mLocationListener, null until the first update arrives. The cell-position
    * button depends on this.
    */
   private Location mReGetLocation;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      Log.d(TAG, "onCreate");
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_beacon_setting_2);
      mUpdateBeaconInfo = new UpdateBeaconInfo();
      mProgressDialog = new ProgressDialog(this);
      mGson = new Gson();

      // A non-cancelable spinner keeps the user from closing the dialog while a load or update is
      // under way.
      mProgressDialog.setCancelable(false);
      mProgressDialog.setIndeterminate(false);
      mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      mProgressDialog.setMessage(getResources().getString(R.string.str_load_beacon_location_info));

      mAlertDialogBuilder = new AlertDialog.Builder(this);
      mAlertDialogInflater = LayoutInflater.from(this);
      mViewAlertEdit = mAlertDialogInflater.inflate(R.layout.customedit, null);
      // Set View
      mAlertDialogBuilder.setView(mViewAlertEdit);

      mBeaconInfo = new BeaconInfo();
      mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      mIVCellPositionImageBtn = (ImageButton) findViewById(R.id.ImgBtnCellPosition);

      // Locations come only from the network provider. When it is disabled the screen shows a
      // toast and finishes. Calling finish() inside onCreate skips onResume, so no mode message is
      // ever posted.
      if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            && mLocationManager != null)
      {
         mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER);
         // A minimum time and distance of 0 ask for every update the provider delivers. Each one
         // replaces mReGetLocation.
         mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
               mLocationListener);
         cellPhoneLoc = mLocationManager
               .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
         if (cellPhoneLoc == null)
         {
            mUIhandler.sendEmptyMessage(DISPLAY_LOC_ERRRO_ON_MAP);
         }
      }
      else
      {
         Toast.makeText(ActBeaconSetting.this, "Please Enable The WIFI or GPS",
               Toast.LENGTH_LONG).show();
         finish();
      }

      // Copies the latest fix into the beacon, then lets the COMPLETE_GET_CELL_LOCTION branch move
      // the marker and fill the LOCATION and ADDRESS items.
      mIVCellPositionImageBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v)
         {
            try
            {
               mCurrentBeaconInfo.setLatitude(mReGetLocation.getLatitude());
               mCurrentBeaconInfo.setLongitude(mReGetLocation.getLongitude());
               mUIhandler.sendEmptyMessage(COMPLETE_GET_CELL_LOCTION);

            }
            catch (NullPointerException e)
            {
               // no location fix received yet
               Toast.makeText(ActBeaconSetting.this,
                     getString(R.string.str_enable_location_service), Toast.LENGTH_SHORT).show();
            }
         }
      });

      // The Handler is created on the main thread, so it is bound to the main looper.
      mHttpRspReceiver = new HttpRspReceiver(new Handler());
      mHttpRspReceiver.setIHttpResultReceiverListener(this);

      mImgBtnUpdate = (ImageButton) findViewById(R.id.ImgBtnBeaconUpdate);
      // The item handler gets the UI handler so it can post message codes back to this activity.
      mBeaconSettingItemHandler = new BeaconSettingItemHandler(this);
      mBeaconSettingItemHandler.setUiHandler(mUIhandler);
      mLVbeaconSetting = (ListView) findViewById(R.id.LVbeaconSetting);

      mMapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1);
      googleMap = mMapFrag.getMap();

   }

   /**
    * Only onLocationChanged does anything: it keeps the newest fix for the cell-position button.
    * The other callbacks are required by the interface.
    */
   LocationListener mLocationListener = new LocationListener() {

      @Override
      public void onLocationChanged(Location location)
      {
         mReGetLocation = location;
      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras)
      {
      }

      @Override
      public void onProviderEnabled(String provider)
      {
      }

      @Override
      public void onProviderDisabled(String provider)
      {

      }

   };

   @Override
   protected void onResume()
   {
      Log.d(TAG, "onResume");
      super.onResume();
      // Runs on every resume, so the marker and the list are rebuilt from mCurrentBeaconInfo each
      // time the screen comes back to the foreground. An unknown mode posts nothing.
      whichMode = getIntent().getIntExtra(IPCConstants.WHICH_BEACON_MODE, -1);
      if (whichMode == BEACON_MODE_OWNER)
      {
         mCurrentBeaconInfo = getIntent().getParcelableExtra(IPCConstants.PARCELABLE_BEACON_BRIEF);
         mUIhandler.sendEmptyMessage(BEACON_MODE_OWNER);
      }
      if (whichMode == BEACON_MODE_REF)
      {
         mCurrentBeaconInfo = getIntent().getParcelableExtra(IPCConstants.PARCELABLE_BEACON_BRIEF);
         mUIhandler.sendEmptyMessage(BEACON_MODE_REF);
      }
      if (whichMode == BEACON_MODE_REGISTER)
      {
         mCurrentBeaconInfo = getIntent().getParcelableExtra(IPCConstants.PARCELABLE_BEACON_BRIEF);
         // Register mode also needs the password from the intent, for the registration request.
         mCurrentBeaconPassword = getIntent().getStringExtra(IPCConstants.BEACON_PASSWORD);
         mUIhandler.sendEmptyMessage(BEACON_MODE_REGISTER);
      }
   }

   @Override
   protected void onStop()
   {
      Log.d(TAG, "onStop");
      super.onStop();
      // Closes a dialog that is still showing before the screen goes off view, including one left
      // open by a pending request.
      if (mProgressDialog.isShowing())
         mProgressDialog.dismiss();
   }

   @Override
   protected void onDestroy()
   {
      Log.d(TAG, "onDestroy");
      super.onDestroy();
      // Stops the updates requested in onCreate so the listener no longer receives fixes after
      // destruction.
      mLocationManager.removeUpdates(mLocationListener);
   }

   /**
    * Branches on msg.what and runs on the main thread. Each branch is a separate if, and the
    * dismiss at the end runs after every message, known code or not.
    */
   Handler mUIhandler = new Handler() {
      @SuppressWarnings("deprecation")
      @Override
      public void handleMessage(Message msg)
      {
         super.handleMessage(msg);
         String strLocation;
         if (msg.what == BEACON_MODE_OWNER)
         {
            mProgressDialog.show();
            // The owner-mode update takes the nickname from the NICK_NAME item and the coordinates
            // from mCurrentBeaconInfo. It then POSTs them as JSON to UPDTATE_BEACON_INFO through
            // the HTTP service, and the reply arrives in onHttpResultReceive.
            mImgBtnUpdate.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View v)
               {
                  mProgressDialog.setMessage(getResources().getString(R.string.str_update));
                  mProgressDialog.show();
                  mBeaconInfo.bcid = mCurrentBeaconInfo.getBcid();
                  String beaconNickname = null;

                  // If several items carry the NICK_NAME tag the last one wins; with none, the
                  // nickname sent is null.
                  for (SettingItem s : mBeaconSettingList)
                  {
                     if (s.getItemTag() == BeaconSettingFactory.BeaconSettingTag.NICK_NAME.ordinal())
                     {
                        beaconNickname = s.getContent();
                     }

                  }
                  mCurrentBeaconInfo.setNickname(beaconNickname);
                  mBeaconInfo.nickname = beaconNickname;
                  mBeaconInfo.latitude = mCurrentBeaconInfo.getLatitude();
                  mBeaconInfo.longitude = mCurrentBeaconInfo.getLongitude();
                  // A click after a failed update sends the one entry again, not a second copy.
                  mUpdateBeaconInfo.beaconInfo.clear();
                  mUpdateBeaconInfo.beaconInfo.add(mBeaconInfo);
                  String reqData = new Gson().toJson(mUpdateBeaconInfo);
                  Log.d(TAG, reqData);
                  mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
                        reqData.getBytes(), Urls.UPDTATE_BEACON_INFO,
                        IPCConstants.CONTENT_TYPE_JSON, false);

                  Intent mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq,
                        mHttpRspReceiver);
                  startService(mHttpIntent);

               }
            });

            // Clears any earlier marker and places one at the beacon, zoomed to level 13. The drag
            // listener below keeps the beacon's coordinates in step with the marker.
            googleMap.clear();
            mCurrentMarkerOpt = new MarkerOptions().draggable(true);
            mCurrentMarkerOpt.position(new LatLng(mCurrentBeaconInfo.getLatitude(), mCurrentBeaconInfo.getLongitude()));
            mCurrentMarker = googleMap.addMarker(mCurrentMarkerOpt);
            mCameraUpdate = CameraUpdateFactory.newLatLngZoom(mCurrentMarker.getPosition(), 13);
            googleMap.animateCamera(mCameraUpdate);
            mCurrentMarker.setDraggable(true);

            googleMap.setOnMarkerDragListener(ActBeaconSetting.this);

            if (mProgressDialog.isShowing())
               mProgressDialog.dismiss();

            // The list is built from mCurrentBeaconInfo and shared with the item handler, so item
            // edits change the same SettingItem objects the update click reads.
            mBeaconSettingList = BeaconSettingFactory.getBeaconSettingList(mCurrentBeaconInfo);
            mBeaconSettingItemHandler.setBeaconSettingItemList(mBeaconSettingList);
            mBeaconSettingAdapter = new BeaconSettingAdapter(mBeaconSettingList,
                  ActBeaconSetting.this);
            mLVbeaconSetting.setAdapter(mBeaconSettingAdapter);
            mLVbeaconSetting.setOnItemClickListener(mBeaconSettingItemHandler);
         }
         // View-only mode: the update and cell-position buttons are hidden, the marker is made
         // non-draggable, and no drag or item-click listener is set. Nothing on this screen can
         // then change the beacon.
         if (msg.what == BEACON_MODE_REF)
         {
            mProgressDialog.show();
            mImgBtnUpdate.setVisibility(View.INVISIBLE);
            mIVCellPositionImageBtn.setVisibility(View.INVISIBLE);
            googleMap.clear();
            mCurrentMarkerOpt = new MarkerOptions().draggable(true);
            mCurrentMarkerOpt.position(new LatLng(mCurrentBeaconInfo.getLatitude(), mCurrentBeaconInfo.getLongitude()));
            mCurrentMarker = googleMap.addMarker(mCurrentMarkerOpt);
            mCameraUpdate = CameraUpdateFactory.newLatLngZoom(mCurrentMarker.getPosition(), 13);
            googleMap.animateCamera(mCameraUpdate);
            mCurrentMarker.setDraggable(false);
            mBeaconSettingList = BeaconSettingFactory.getBeaconSettingList(mCurrentBeaconInfo);
            mBeaconSettingAdapter = new BeaconSettingAdapter(mBeaconSettingList,
                  ActBeaconSetting.this);
            mLVbeaconSetting.setAdapter(mBeaconSettingAdapter);
         }
         if (msg.what == BEACON_MODE_REGISTER)
         {
            Log.d(TAG, "BEACON_MODE_REGISTER");
            mProgressDialog.setMessage(getResources().getString(R.string.str_update));
            mProgressDialog.show();
            // The registration click sends the MAC address, nickname, coordinates and password to
            // ADD_BEACON_OWNER. It marks the beacon as owned before the request goes out, so the
            // local object carries isOwn even before the server replies.
            mImgBtnUpdate.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View v)
               {
                  mRegisterBeaconDevice = new RegisterBeaconDevice();
                  mRegisterBeaconDevice.macAddress = mCurrentBeaconInfo.macAddress;
                  String beaconNickname = null;
                  for (SettingItem s : mBeaconSettingList)
                  {
                     if (s.getItemTag() == BeaconSettingFactory.BeaconSettingTag.NICK_NAME.ordinal())
                     {
                        beaconNickname = s.getContent();
                     }
                  }
                  mCurrentBeaconInfo.setNickname(beaconNickname);
                  mCurrentBeaconInfo.isOwn = true;
                  mRegisterBeaconDevice.nickname = beaconNickname;
                  mRegisterBeaconDevice.latitude = mCurrentBeaconInfo.getLatitude();
                  mRegisterBeaconDevice.longitude = mCurrentBeaconInfo.getLongitude();
                  mRegisterBeaconDevice.password = mCurrentBeaconPassword;

                  String reqData = new Gson().toJson(mRegisterBeaconDevice);
                  Log.d(TAG, reqData);
                  mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST,
                        reqData.getBytes(), Urls.ADD_BEACON_OWNER,
                        IPCConstants.CONTENT_TYPE_JSON, false);

                  ActBeaconSetting.this.mHttpIntent = HttpIntentFactory.getHttpServiceIntent(
                        ActBeaconSetting.this.mVolleyHttpReq, mHttpRspReceiver);
                  startService(ActBeaconSetting.this.mHttpIntent);
               }
            });

            googleMap.clear();
            mCurrentMarkerOpt = new MarkerOptions().draggable(true);
            mCurrentMarkerOpt.position(new LatLng(mCurrentBeaconInfo.getLatitude(), mCurrentBeaconInfo.getLongitude()));
            mCurrentMarker = googleMap.addMarker(mCurrentMarkerOpt);
            mCameraUpdate = CameraUpdateFactory.newLatLngZoom(mCurrentMarker.getPosition(), 13);
            googleMap.animateCamera(mCameraUpdate);
            googleMap.setOnMarkerDragListener(ActBeaconSetting.this);

            // Register mode, like owner mode, uses a draggable marker and item clicks so the new
            // beacon can be placed and named before it is sent.
            mCurrentMarker.setDraggable(true);
            mBeaconSettingList = BeaconSettingFactory.getBeaconSettingList(mCurrentBeaconInfo);
            mBeaconSettingItemHandler.setBeaconSettingItemList(mBeaconSettingList);
            mBeaconSettingAdapter = new BeaconSettingAdapter(mBeaconSettingList,
                  ActBeaconSetting.this);
            mLVbeaconSetting.setAdapter(mBeaconSettingAdapter);
            mLVbeaconSetting.setOnItemClickListener(mBeaconSettingItemHandler);
         }

         // Geocodes the ADDRESS item's text into coordinates. It writes them as "lat,lng" into the
         // LOCATION item and into the beacon, then moves the marker and camera. For example, a
         // result of 25.03 and 121.56 becomes the text "25.03,121.56".
         if (msg.what == COMPLETE_TRANSLATE_ADDRESS_TO_LATLNG)
         {
            String currentAddress = null;

            for (SettingItem s : mBeaconSettingList)
            {
               if (s.getItemTag() == BeaconSettingFactory.BeaconSettingTag.ADDRESS.ordinal())
               {
                  currentAddress = s.getContent();
               }

            }
            CGeoPoint mCGeoPoint = AddressUtil.getLocationFromAddress(currentAddress);
            Log.d(TAG, "new location, lat:" + mCGeoPoint.getLatitude() + "," + mCGeoPoint.getLongitude());
            strLocation = new StringBuffer()
            .append(mCGeoPoint.getLatitude()).append(",")
            .append(mCGeoPoint.getLongitude()).toString();
            for (SettingItem s : mBeaconSettingList)
            {
               if (s.getItemTag() == BeaconSettingFactory.BeaconSettingTag.LOCATION.ordinal())
               {
                  s.setContent(strLocation);
               }
            }
            mCurrentBeaconInfo.setLatitude(mCGeoPoint.getLatitude());
            mCurrentBeaconInfo.setLongitude(mCGeoPoint.getLongitude());
            mBeaconSettingAdapter.notifyDataSetChanged();

            mCurrentMarker.setPosition(new LatLng(mCurrentBeaconInfo.getLatitude(),
                  mCurrentBeaconInfo.getLongitude()));

            mCameraUpdate = CameraUpdateFactory.newLatLngZoom(mCurrentMarker.getPosition(), 13);
            googleMap.animateCamera(mCameraUpdate);

         }

         // Called after the cell-position click has already put the fix into mCurrentBeaconInfo.
         // It moves the marker, writes "lat,lng" into LOCATION, and reverse-geocodes those
         // coordinates into ADDRESS.
         if (msg.what == COMPLETE_GET_CELL_LOCTION)
         {
            mCurrentMarker.setPosition(new LatLng(mCurrentBeaconInfo.getLatitude(),
                  mCurrentBeaconInfo.getLongitude()));
            strLocation = new StringBuffer()
            .append(mCurrentBeaconInfo.getLatitude())
            .append(",")
            .append(mCurrentBeaconInfo.getLongitude())
            .toString();
            for (SettingItem s : mBeaconSettingList)
            {
               if (s.getItemTag() == BeaconSettingFactory.BeaconSettingTag.LOCATION.ordinal())
               {
                  s.setContent(strLocation);
               }
               if (s.getItemTag() == BeaconSettingFactory.BeaconSettingTag.ADDRESS.ordinal())
               {
                  s.setContent(AddressUtil.getAddressFromLocation(
                        mCurrentBeaconInfo.getLatitude(),
                        mCurrentBeaconInfo.getLongitude()));
               }

            }
            // The adapter reads the items in place, so the list shows the new text only after this
            // notify.
            mBeaconSettingAdapter.notifyDataSetChanged();

            mCameraUpdate = CameraUpdateFactory.newLatLngZoom(mCurrentMarker.getPosition(), 13);
            googleMap.animateCamera(mCameraUpdate);
         }

         if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();

      }
   };

   @Override
   public void onHttpResultReceive(int resultCode, Bundle resultData)
   {
      // The reply body is first parsed as a generic RspResult to check its result code. On success
      // the same bytes are parsed again as the type that matches the URL.
      VolleyHttpRsp httpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);
      RspResult mRspResult = new Gson().fromJson(new String(httpRsp.getRspData()),
            RspResult.class);
      if (!ErrorCodeHandler.isSuccess(mRspResult.getResult()))
      {
         Toast.makeText(this, ErrorCodeHandler.getErrorMessage(mRspResult.getResult()),
               Toast.LENGTH_SHORT).show();
         if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
      }
      else
      {
         // Responses are routed by request path. A failed result code only shows a toast, closes
         // the progress dialog and keeps this screen open.
         if (httpRsp.getWhichUrl().equalsIgnoreCase(Urls.UPDTATE_BEACON_INFO))
         {
            // The updated beacon goes back to the caller under PARCELABLE_BEACON_BRIEF with
            // RESULT_OK, and this screen closes.
            Toast.makeText(this, ErrorCodeHandler.getSuccessMessage(mRspResult.getResult()),
                  Toast.LENGTH_SHORT).show();

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(IPCConstants.PARCELABLE_BEACON_BRIEF, mCurrentBeaconInfo);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
         }

         if (httpRsp.getWhichUrl().equalsIgnoreCase(Urls.ADD_BEACON_OWNER))
         {
            Toast.makeText(this, ErrorCodeHandler.getSuccessMessage(mRspResult.getResult()),
                  Toast.LENGTH_SHORT).show();

            // The registration reply carries the beacon id (bcid) that the server assigned.
            RspCreateBeaconDevice rspCreateBeaconDevice = mGson.fromJson(new String(
                  httpRsp.getRspData()),
                  RspCreateBeaconDevice.class);

            VolleyHttpRsp volleyHttpRspFromCache;
            // The cached beacon-list reply is keyed by the login user name stored in prefs. When
            // nothing is cached under that key, the cache is left alone and navigation still
            // happens.
            volleyHttpRspFromCache = DataCacheFactory.getBeaconBriefCache().get(
                  PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE));

            // append the newly registered beacon to the cached beacon list
            if (volleyHttpRspFromCache != null)
            {
               RspBriefBeaconInfo rspBriefBeaconInfoFromCache;
               rspBriefBeaconInfoFromCache = mGson.fromJson(
                     new String(volleyHttpRspFromCache.getRspData()),
                     RspBriefBeaconInfo.class);

               Log.d(TAG, mGson.toJson(rspBriefBeaconInfoFromCache));

               // The server-assigned bcid is set first, so the cached entry carries it.
               mCurrentBeaconInfo.setBcid(rspCreateBeaconDevice.getBcid());
               rspBriefBeaconInfoFromCache.bi.add(mCurrentBeaconInfo);
               // The edited list is serialized back into the cached reply's bytes and stored again
               // under the same key. Readers of the cache then see the new beacon without another
               // request.
               volleyHttpRspFromCache.setRspData(mGson.toJson(rspBriefBeaconInfoFromCache)
                     .getBytes());

               Log.d(TAG, mGson.toJson(rspBriefBeaconInfoFromCache));

               DataCacheFactory.getBeaconBriefCache().put(
                     PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE),
                     volleyHttpRspFromCache);
            }

            // With CLEAR_TOP, if ActBeaconManager is already in the task, the activities above it,
            // this one included, are closed.
            startActivity(new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setClass(
                  ActBeaconSetting.this, ActBeaconManager.class));
         }
         // Success on any URL ends by closing the progress dialog, whichever branch ran.
         if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();

      }
   }

   /**
    * Required by the drag interface. Only the end of a drag updates the beacon.
    */
   @Override
   public void onMarkerDrag(Marker marker)
   {
   }

   @Override
   public void onMarkerDragEnd(Marker marker)
   {
      // Both coordinates pass through GeoFenceUtil.reduceLatLngDigit before storage. The LOCATION
      // text and the address lookup below therefore use the reduced values, not the raw marker
      // position. This only fires where a drag listener was set, that is, in owner and register
      // mode.
      mCurrentBeaconInfo.setLatitude(GeoFenceUtil.reduceLatLngDigit(marker.getPosition().latitude));
      mCurrentBeaconInfo.setLongitude(GeoFenceUtil.reduceLatLngDigit(marker.getPosition().longitude));
      String strLocation = new StringBuffer()
      .append(mCurrentBeaconInfo.getLatitude())
      .append(",")
      .append(mCurrentBeaconInfo.getLongitude())
      .toString();
      for (SettingItem s : mBeaconSettingList)
      {
         if (s.getItemTag() == BeaconSettingFactory.BeaconSettingTag.LOCATION.ordinal())
         {
            s.setContent(strLocation);
         }
         // Each drag end triggers a new reverse-geocoding call, so ADDRESS always matches the
         // final marker position.
         if (s.getItemTag() == BeaconSettingFactory.BeaconSettingTag.ADDRESS.ordinal())
         {
            s.setContent(AddressUtil.getAddressFromLocation(
                  mCurrentBeaconInfo.getLatitude(),
                  mCurrentBeaconInfo.getLongitude()));
         }

      }
      mBeaconSettingAdapter.notifyDataSetChanged();
   }

   /**
    * Required by the drag interface; nothing happens at drag start.
    */
   @Override
   public void onMarkerDragStart(Marker marker)
   {
   }
}
