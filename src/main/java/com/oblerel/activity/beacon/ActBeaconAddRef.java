/*
 * Lets the user search the server for reference beacons by ID and/or nickname, list the matches,
 * open one in ActBeaconSetting by tapping it, or add it through a long-press context menu. Search
 * and add requests are both sent as JSON POSTs in an HTTP service intent started with
 * startService. Replies come back through mHttpRspReceiver to onHttpResultReceive, which picks the
 * handling by the reply's URL. The adapter's list bri is replaced by each search reply and read by
 * the row tap, the context menu and getView. An add reply appends mBriefBeaconInfo, which
 * onContextItemSelected fills, to the logged-in user's cached brief-beacon list, so that field
 * must be set before the add reply arrives.
 */
package com.oblerel.activity.beacon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblerel.data.beacon.BriefBeaconInfo;
import com.oblerel.data.beacon.BriefReferenceBeacon;
import com.oblerel.data.beacon.CreateReferenceBeaconDevice;
import com.oblerel.data.beacon.RspBriefBeaconInfo;
import com.oblerel.data.beacon.RspReferenceBeacon;
import com.oblerel.data.beacon.SearchReferenceBeacon;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.DataCacheFactory;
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

/**
 * Implements IHttpResultReceiver so the single HttpRspReceiver built in onCreate can hand both
 * search and add replies back to onHttpResultReceive.
 */
public class ActBeaconAddRef extends Activity implements IHttpResultReceiver {
    private final String TAG = "ActBeaconAddRef";
    private ImageButton mImgBtnSearchRefBeacon;
    private ListView mLVreferenceBeaconList;
    private BeaconRefManagerAdapter mBeaconManagerAdapter;
    private EditText mETbeaconID;
    private EditText mETbeaconName;

    /**
     * Index into the adapter's bri of the last long-pressed row, set only in
     * onContextItemSelected.
     */
    private int mCurrentPosition;

    private ProgressDialog mProgressDialog;
    private HttpRspReceiver mHttpRspReceiver;
    private Gson mGson;
    private VolleyHttpReq mVolleyHttpReq;
    /**
     * mVolleyHttpReq and mHttpIntent are overwritten by every search or add request; each reply is
     * matched by its URL, not by these fields.
     */
    private Intent mHttpIntent;
    /**
     * Set by onContextItemSelected and read by the ADD_BEACON_REF branch of onHttpResultReceive
     * when the add reply lands.
     */
    BriefBeaconInfo mBriefBeaconInfo;//把添加的beacon传送给ActBeaconSetting界面用

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beacon_add_ref);
        Log.d(TAG, "onCreate");
        // A Handler built with no arguments binds to the looper of the thread running onCreate,
        // the main thread, and is passed to the receiver.
        mHttpRspReceiver = new HttpRspReceiver(new Handler());
        mGson = new Gson();
        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so the spinner goes away only when a reply is handled or in onStop.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getResources().getString(R.string.str_loading));

        // Registers this activity as the listener for every reply delivered to mHttpRspReceiver.
        mHttpRspReceiver.setIHttpResultReceiverListener(this);

        mImgBtnSearchRefBeacon = (ImageButton) findViewById(R.id.BtnSearchBeaconRef);
        mLVreferenceBeaconList = (ListView) findViewById(R.id.LVbeaconRefList);
        mETbeaconID = (EditText) findViewById(R.id.ETbeaconID);
        mETbeaconName = (EditText) findViewById(R.id.ETbeaconName);

        mBeaconManagerAdapter = new BeaconRefManagerAdapter();
        // Starts with an empty list so getCount returns 0 before the first search instead of
        // reading a null list.
        mBeaconManagerAdapter.bri = new ArrayList<BriefReferenceBeacon>();
        mLVreferenceBeaconList.setAdapter(mBeaconManagerAdapter);

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(mLVreferenceBeaconList);
        mETbeaconID.setHint(R.string.str_beacon_id);
        mETbeaconName.setInputType(InputType.TYPE_CLASS_TEXT);
        mImgBtnSearchRefBeacon.setImageResource(R.drawable.mf_glass);
        mImgBtnSearchRefBeacon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one field must be non-empty; with both empty only a warning toast is
                // shown and nothing is sent.
                if (mETbeaconID.getText().toString().length() > 0 || mETbeaconName.getText().toString().length() > 0) {
                    mProgressDialog.show();
                    SearchReferenceBeacon mSearchReferenceBeacon = new SearchReferenceBeacon();
                    mSearchReferenceBeacon.id = mETbeaconID.getText().toString();
                    mSearchReferenceBeacon.nickname = mETbeaconName.getText().toString();
                    // An empty field is set to null so Gson, which skips null fields by default,
                    // leaves it out; ID "B12" with an empty name sends only the id key.
                    if (mETbeaconID.getText().toString().length() <= 0) { //判断ID和name输入框是否为空
                        mSearchReferenceBeacon.id = null;
                    }
                    if (mETbeaconName.getText().toString().length() <= 0) {
                        mSearchReferenceBeacon.nickname = null;
                    }

                    String reqData = mGson.toJson(mSearchReferenceBeacon);
                    mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, reqData.getBytes(), Urls.SEARCH_BEACON_REFERENCE, IPCConstants.CONTENT_TYPE_JSON, false);
                    mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
                    // The search reply returns to onHttpResultReceive tagged with
                    // SEARCH_BEACON_REFERENCE.
                    startService(mHttpIntent);
                } else {
                    Toast.makeText(ActBeaconAddRef.this, getResources().getString(R.string.str_emptywarning), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A tap opens ActBeaconSetting in reference mode for that row without contacting the
        // server.
        mLVreferenceBeaconList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extras carry a copy of the tapped row, built with the same fields as in
                // onContextItemSelected; a local one, so the copy an add reply caches stays.
                BriefBeaconInfo mBriefBeaconInfo = new BriefBeaconInfo();
                mBriefBeaconInfo.id = mBeaconManagerAdapter.bri.get(position).id;
                mBriefBeaconInfo.nickname = mBeaconManagerAdapter.bri.get(position).nickname;
                mBriefBeaconInfo.macAddress = mBeaconManagerAdapter.bri.get(position).macAddress;
                mBriefBeaconInfo.setLatitude(mBeaconManagerAdapter.bri.get(position).latitude);
                mBriefBeaconInfo.setLongitude(mBeaconManagerAdapter.bri.get(position).longitude);
                mBriefBeaconInfo.setBcid(mBeaconManagerAdapter.bri.get(position).bcid);
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                // The mode flag travels in the same Bundle as the parcel so ActBeaconSetting gets
                // both together.
                mBundle.putInt(IPCConstants.WHICH_BEACON_MODE, ActBeaconSetting.BEACON_MODE_REF);
                mBundle.putParcelable(IPCConstants.PARCELABLE_BEACON_BRIEF, mBriefBeaconInfo);
                mIntent.putExtras(mBundle);
                mIntent.setClass(ActBeaconAddRef.this, ActBeaconSetting.class);
                startActivity(mIntent);
                Log.d(TAG, "" + mBeaconManagerAdapter.bri.get(position).latitude);
            }
        });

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
        // Dismissing here keeps the dialog from outliving the visible screen; a reply that arrives
        // later still runs onHttpResultReceive.
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    public void onHttpResultReceive(int resultCode, Bundle resultData) {
        // Every reply body is parsed first as RspResult to read the shared result code, then again
        // as a URL-specific type if it succeeded.
        VolleyHttpRsp httpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);
        RspResult mRspResult = mGson.fromJson(new String(httpRsp.getRspData()), RspResult.class);
        // On failure only a toast is shown and the dialog closed; the list and the cache stay as
        // they were.
        if (!ErrorCodeHandler.isSuccess(mRspResult.getResult())) {//得到框架的出错码
            Toast.makeText(this, ErrorCodeHandler.getErrorMessage(mRspResult.getResult()), Toast.LENGTH_SHORT).show();//获得出错码具体信息
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        } else {
            // The reply type is chosen by the URL the request was sent to, compared
            // case-insensitively.
            if (httpRsp.getWhichUrl().equalsIgnoreCase(Urls.SEARCH_BEACON_REFERENCE)) {

                RspReferenceBeacon mRspReferenceBeacon = mGson.fromJson(new String(httpRsp.getRspData()), RspReferenceBeacon.class);
                // The old list is emptied and the reply's list then becomes the adapter's data;
                // notifyDataSetChanged makes the ListView call getCount and getView again.
                mBeaconManagerAdapter.bri.clear();
                mBeaconManagerAdapter.bri = mRspReferenceBeacon.bri;
                mBeaconManagerAdapter.notifyDataSetChanged();
                Toast.makeText(this, getResources().getString(R.string.str_updatesuccess), Toast.LENGTH_SHORT).show();
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }
            // Add succeeded on the server; the local cache is updated so the new beacon appears
            // without a fresh fetch.
            if (httpRsp.getWhichUrl().equalsIgnoreCase(Urls.ADD_BEACON_REF)) {

                Toast.makeText(this, ErrorCodeHandler.getSuccessMessage(mRspResult.getResult()), Toast.LENGTH_SHORT).show();
                // The brief cache is keyed by the logged-in user name read from prefs; with no
                // entry for that user only the toast is shown.
                VolleyHttpRsp volleyHttpRspFromCache = DataCacheFactory.getBeaconBriefCache().get(PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE));
                //由于是把beacon添加到Brief缓存中，所以以RspBriefBeaconInfo为模板
                if (volleyHttpRspFromCache != null) {
                    RspBriefBeaconInfo rspBriefBeaconInfo = mGson.fromJson(new String(volleyHttpRspFromCache.getRspData()), RspBriefBeaconInfo.class);
                    // mBriefBeaconInfo holds whichever row was last chosen from the context menu
                    // when this response arrives.
                    rspBriefBeaconInfo.bi.add(mBriefBeaconInfo);
                    // The grown list is serialized back into the same cached response object and
                    // put under the same key.
                    volleyHttpRspFromCache.setRspData(mGson.toJson(rspBriefBeaconInfo).getBytes());
                    DataCacheFactory.getBeaconBriefCache().put(PrefsUtil.readPrefs(IPCConstants.PREF_LOING_USER_NANE), volleyHttpRspFromCache);
                }
            }
            // Covers the add branch and any other URL; after a search the dialog is already closed
            // and this check does nothing.
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();//关闭进度条
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The only item, so any selection that reaches onContextItemSelected is treated as an add.
        menu.add(getResources().getString(R.string.str_beacon_add));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The menu info's position is the row index in the ListView, which is the same index into
        // bri.
        mCurrentPosition = adapterContextMenuInfo.position;
        CreateReferenceBeaconDevice mCreateReferenceBeaconDevice = new CreateReferenceBeaconDevice();
        // Only bcid goes to the server; the other fields are copied below for the local cache.
        mCreateReferenceBeaconDevice.bcid = mBeaconManagerAdapter.bri.get(mCurrentPosition).bcid;

        mBriefBeaconInfo = new BriefBeaconInfo();
        mBriefBeaconInfo.id = mBeaconManagerAdapter.bri.get(mCurrentPosition).id;
        mBriefBeaconInfo.nickname = mBeaconManagerAdapter.bri.get(mCurrentPosition).nickname;
        mBriefBeaconInfo.macAddress = mBeaconManagerAdapter.bri.get(mCurrentPosition).macAddress;
        mBriefBeaconInfo.setLatitude(mBeaconManagerAdapter.bri.get(mCurrentPosition).latitude);
        mBriefBeaconInfo.setLongitude(mBeaconManagerAdapter.bri.get(mCurrentPosition).longitude);
        mBriefBeaconInfo.setBcid(mBeaconManagerAdapter.bri.get(mCurrentPosition).bcid);
        mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, mGson.toJson(mCreateReferenceBeaconDevice).getBytes(), Urls.ADD_BEACON_REF, IPCConstants.CONTENT_TYPE_JSON, false);
        mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
        startService(mHttpIntent);
        // Returning false lets the normal context-menu processing continue instead of consuming
        // the selection here.
        return false;
    }

    @SuppressLint("ResourceAsColor")
    class BeaconRefManagerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        ArrayList<BriefReferenceBeacon> bri;

        @Override
        public int getCount() {
            // Relies on bri being non-null, which onCreate ensures before the adapter is attached.
            return bri.size();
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
            // A fresh row is inflated on every call with no parent and convertView is not reused.
            @SuppressLint("ViewHolder") View view = LayoutInflater.from(ActBeaconAddRef.this).inflate(R.layout.beaon_list_item, null);
            TextView mTVbeaconID = (TextView) view.findViewById(R.id.TVBeaconID);
            ImageView mTVbeaconState = (ImageView) view.findViewById(R.id.IVBeaconState);
            // The state icon is hidden but keeps its space in the row layout.
            mTVbeaconState.setVisibility(View.INVISIBLE);
            TextView mTVbeacomMacAddr = (TextView) view.findViewById(R.id.TVBeaconMacAddr);
            // The nickname goes into the TVBeaconID view and the beacon id into TVBeaconMacAddr.
            mTVbeaconID.setText(bri.get(position).nickname);
            mTVbeacomMacAddr.setText(bri.get(position).id);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Reads the list through the outer field mBeaconManagerAdapter rather than its own
            // bri; both name the same list when this adapter is the one set on the ListView.
            mETbeaconID.setText(mBeaconManagerAdapter.bri.get(position).id);
        }
    }
}
