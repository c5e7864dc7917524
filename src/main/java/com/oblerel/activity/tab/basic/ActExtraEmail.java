/*
 * Shows and edits one tracker's SMS invitees in a list that is padded with placeholder rows up to
 * IPCConstants.MAX_NUM_OF_EXTRA_EMAIL_SETTING. onCreate either replays the cached read response
 * for the tracker id through mHttpRspReceiver or starts the HTTP service with a read request, and
 * both paths end in onHttpResultReceive, which fills the adapter and caches the response. Tapping
 * a placeholder opens ActInviteeSetting to create an invitee, tapping a real row opens it with
 * that row as JSON, and onActivityResult writes the returned invitee into the tapped row. A long
 * press on a real row offers delete, and the server's reply turns that row back into a
 * placeholder. After an edit or a delete, the cached response, if one exists, is rewritten from
 * the list without placeholders.
 */
package com.oblerel.activity.tab.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblerel.activity.tab.invitee.ActInviteeSetting;
import com.oblerel.data.tracker.DeleteSmsInvitee;
import com.oblerel.data.tracker.ReadSmsInvitees;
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

/**
 * Every HTTP reply reaches onHttpResultReceive, because onCreate registers this activity as the
 * listener on mHttpRspReceiver.
 */
public class ActExtraEmail extends Activity implements IHttpResultReceiver {

    private static final String TAG = "ActExtraEmail";

    /**
     * Request codes for startActivityForResult. onActivityResult does not compare them, so both
     * kinds of result are written at mCurrentSelectIdx.
     */
    private static final int REQ_UPDATE_SMS_INVITEE = 0;

    private static final int REQ_CREATE_SMS_INVITEE = 1;

    /**
     * Row last tapped. The edit result is applied at this index, so it must be set before the
     * activity starts.
     */
    private int mCurrentSelectIdx;

    /** Row whose delete was asked for last; the delete response is applied at this index. */
    private int mDeleteIdx;

    /**
     * Read from the launching intent, defaulting to 0. It keys the invitee cache and goes into
     * every request body.
     */
    private int mTid;

    private Intent mHttpIntent;

    private VolleyHttpReq mVolleyHttpReq;

    private HttpRspReceiver mHttpRspReceiver;

    /**
     * Only the initial empty list. The read response's list replaces it in the adapter, after
     * which this field is no longer the adapter's list.
     */
    private ArrayList<SmsInviteePrivilege> mExtraEmailItemList;

    private ExtraEmailAdapter mExtraEmailAdapter;

    /**
     * Last read response. Its invitees list is the same object as the adapter's items, so the
     * delete path can read phone numbers through it using list positions.
     */
    private RspSmsInvitees mRspSmsInvitees;

    private ReadSmsInvitees mReadSmsInvitees;

    private Gson mGson;

    private ListView mLVextraEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_email);

        mLVextraEmail = (ListView) findViewById(R.id.LV_EXTRA_EMAIL);
        mHttpRspReceiver = new HttpRspReceiver(new Handler());
        mHttpRspReceiver.setIHttpResultReceiverListener(this);
        mGson = new Gson();
        mExtraEmailItemList = new ArrayList<SmsInviteePrivilege>();
        mTid = getIntent().getIntExtra(IPCConstants.TRACKER_ID, 0);
        Log.d(TAG, "Get tid" + mTid);

        mExtraEmailAdapter = new ExtraEmailAdapter(mExtraEmailItemList, this);
        mLVextraEmail.setAdapter(mExtraEmailAdapter);

        mLVextraEmail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrentSelectIdx = position;
                // A placeholder row is recognised by its email being equal, ignoring case, to the
                // EXTRA_EAMIL_SETTING string.
                if (mExtraEmailAdapter.items.get(position).getEmail()
                        .equalsIgnoreCase(getString(com.oblerel.mobiletrackerclient.R.string.EXTRA_EAMIL_SETTING))) {// is
                    // add
                    // new
                    // extra
                    // invitee
                    Log.d(TAG, "Create the sms invitee");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt(IPCConstants.TRACKER_ID, mTid);
                    bundle.putBoolean(IPCConstants.IS_FROM_EXTRA_EMAIL_SETTING, true);
                    bundle.putInt(IPCConstants.INVITEE_TYPE, IPCConstants.INVITEE_TYPE_SMS);
                    // A null invitee info tells the setting screen it is creating a new invitee.
                    bundle.putString(IPCConstants.TRACKER_INVITEE_INFO, null);
                    intent.putExtras(bundle);
                    intent.setClass(ActExtraEmail.this, ActInviteeSetting.class);
                    startActivityForResult(intent, REQ_CREATE_SMS_INVITEE);
                } else {
                    Log.d(TAG, "Update the sms invitee");
                    Bundle bundle = new Bundle();
                    bundle.putInt(IPCConstants.TRACKER_ID, mTid);
                    bundle.putBoolean(IPCConstants.IS_FROM_EXTRA_EMAIL_SETTING, true);
                    bundle.putInt(IPCConstants.INVITEE_TYPE, IPCConstants.INVITEE_TYPE_SMS);
                    // The tapped row is sent as JSON so the setting screen starts from its current
                    // values.
                    bundle.putString(IPCConstants.TRACKER_INVITEE_INFO, mGson.toJson(mExtraEmailAdapter.items.get(position)));
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(ActExtraEmail.this, ActInviteeSetting.class);
                    startActivityForResult(intent, REQ_UPDATE_SMS_INVITEE);
                }
            }
        });

        // Long-pressing a row opens the context menu built in onCreateContextMenu, which is how
        // delete is offered.
        registerForContextMenu(mLVextraEmail);// for delete

        mReadSmsInvitees = new ReadSmsInvitees();
        mReadSmsInvitees.setTid(mTid);

        // see if tag list info already in cache
        VolleyHttpRsp volleyHttpRsp = DataCacheFactory.getTrackerSmsIviteeCache().get(
                String.valueOf(mTid));
        // On a cache hit, result code 0 and the cached response are sent through the receiver, so
        // the same handler runs as for a network reply. It pads placeholders again, and its read
        // branch runs only if the cached response's URL is READ_INVITEES_SMS.
        if (volleyHttpRsp != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(IPCConstants.HTTP_RSP, volleyHttpRsp);
            mHttpRspReceiver.send(0, bundle);
        } else {
            // The request body is the ReadSmsInvitees object, holding only the tracker id, as
            // JSON.
            mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mReadSmsInvitees).getBytes(),
                    Urls.READ_INVITEES_SMS, IPCConstants.CONTENT_TYPE_JSON, true);
            mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
            startService(mHttpIntent);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {// handle
        // delete

        super.onCreateContextMenu(menu, v, menuInfo);

        // Placeholder rows get no menu item, so only real invitees can be deleted. Every press on
        // the single item with id 0 leads to onContextItemSelected.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (!mExtraEmailAdapter.items.get(info.position).getEmail()
                .equalsIgnoreCase(getString(com.oblerel.mobiletrackerclient.R.string.EXTRA_EAMIL_SETTING))) {
            // add item if is a item
            menu.add(0, 0, 0, getResources().getString(R.string.str_delete));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // The response arrives later through onHttpResultReceive, so the row index has to be kept
        // until then.
        mDeleteIdx = menuInfo.position;

        // send delete email request to the server
        DeleteSmsInvitee mDeleteSmsinvitee = new DeleteSmsInvitee(mTid,
                mRspSmsInvitees.invitees.get(menuInfo.position).getPhoneNumber());

        // The server identifies the invitee by tracker id and phone number. Because
        // mRspSmsInvitees.invitees is the adapter's list, menuInfo.position selects the same row
        // the user pressed.
        mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mDeleteSmsinvitee).getBytes(),
                Urls.DELETE_INVITEES_SMS, IPCConstants.CONTENT_TYPE_JSON, false);
        mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, mHttpRspReceiver);
        startService(mHttpIntent);

        // The list is not changed here. That happens only when the delete response succeeds.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // On RESULT_OK the returned intent must carry the invitee JSON under TRACKER_INVITEE_INFO.
        if (resultCode == RESULT_OK) {
            String smsInviteeInfo = data.getExtras().getString(IPCConstants.TRACKER_INVITEE_INFO);
            Log.d(TAG, smsInviteeInfo);
            SmsInviteePrivilege smsInviteePrivilege = mGson.fromJson(smsInviteeInfo, SmsInviteePrivilege.class);
            // For a create, this overwrites the placeholder that was tapped, and for an update it
            // overwrites the edited row, so the row count never changes.
            mExtraEmailAdapter.items.set(mCurrentSelectIdx, smsInviteePrivilege);
            mExtraEmailAdapter.notifyDataSetChanged();
            // update the cache

            VolleyHttpRsp volleyHttpRsp = DataCacheFactory.getTrackerSmsIviteeCache().get(
                    String.valueOf(mTid));
            // The cache is rewritten only if an entry exists, with the real rows only: placeholders
            // have no phone number, and the contact screen reads one from every cached row.
            if (volleyHttpRsp != null) {
                volleyHttpRsp.setRspData(new Gson().toJson(withoutPlaceholders()).getBytes());
                DataCacheFactory.getTrackerSmsIviteeCache().put(String.valueOf(mTid), volleyHttpRsp);
            }
            // update the cache done
        }
        if (resultCode == RESULT_CANCELED) {
            Log.d(TAG, "RESULT_CANCELED");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onHttpResultReceive(int resultCode, Bundle resultData) {
        // every HTTP service return data will send to here
        VolleyHttpRsp httpRsp = resultData.getParcelable(IPCConstants.HTTP_RSP);

        // Every body is first parsed as RspResult to check the result code, and is only then
        // routed by the URL it came from.
        RspResult mRspResult = new Gson().fromJson(new String(httpRsp.getRspData()), RspResult.class);

        if (!ErrorCodeHandler.isSuccess(mRspResult.getResult())) {

            // On failure only a toast is shown, and neither the list nor the cache is touched.
            Toast.makeText(this, ErrorCodeHandler.getErrorMessage(mRspResult.getResult()), Toast.LENGTH_SHORT).show();
        } else {
            if (httpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_INVITEES_SMS)) {
                Log.d(TAG, "READ_INVITEES_SMS");

                mRspSmsInvitees = mGson.fromJson(new String(httpRsp.getRspData()), RspSmsInvitees.class);

                // From here on, the adapter and mRspSmsInvitees share one list, which later edits
                // and deletes change in place.
                mExtraEmailAdapter.items = mRspSmsInvitees.invitees;

                //add the extra add bar to mem list
                while(mExtraEmailAdapter.items.size()<IPCConstants.MAX_NUM_OF_EXTRA_EMAIL_SETTING){
                    // Placeholders are appended until the list reaches the maximum. For example,
                    // two invitees under a limit of N give N-2 placeholder rows after them, and a
                    // list already at or over the limit gets none.
                    SmsInviteePrivilege smsInviteePrivilege = new SmsInviteePrivilege();
                    smsInviteePrivilege.setEmail(getString(com.oblerel.mobiletrackerclient.R.string.EXTRA_EAMIL_SETTING));
                    mExtraEmailAdapter.items.add(smsInviteePrivilege);
                }
                mExtraEmailAdapter.notifyDataSetChanged();

                // The raw response is cached without placeholders. When it is replayed in
                // onCreate, this branch pads it again.
                DataCacheFactory.getTrackerSmsIviteeCache().put(String.valueOf(mTid), httpRsp);
            }
            if (httpRsp.getWhichUrl().equalsIgnoreCase(Urls.DELETE_INVITEES_SMS)) {
                Log.d(TAG, "DELETE_INVITEES_MEM");
                Toast.makeText(ActExtraEmail.this, getResources().getString(R.string.str_done), Toast.LENGTH_SHORT)
                        .show();
                // Removing the row and inserting a placeholder at the same index keeps the size
                // and all other positions the same. For example, deleting row 1 of [A, B, C] gives
                // [A, placeholder, C].
                mExtraEmailAdapter.items.remove(mDeleteIdx);

                SmsInviteePrivilege smsInviteePrivilege = new SmsInviteePrivilege();
                smsInviteePrivilege.setEmail(getString(com.oblerel.mobiletrackerclient.R.string.EXTRA_EAMIL_SETTING));
                mExtraEmailAdapter.items.add(mDeleteIdx,smsInviteePrivilege);

                mExtraEmailAdapter.notifyDataSetChanged();
                // start change the mem cache
                VolleyHttpRsp volleyHttpRsp = DataCacheFactory.getTrackerSmsIviteeCache().get(
                        String.valueOf(mTid));
                if (volleyHttpRsp != null) {
                    volleyHttpRsp.setRspData(new Gson().toJson(withoutPlaceholders()).getBytes());
                    DataCacheFactory.getTrackerSmsIviteeCache().put(String.valueOf(mTid), volleyHttpRsp);
                }
                // end change the mem cache
            }
        }// end else
    }

    /** The listed invitees as the server keeps them, without the placeholder rows. */
    private RspSmsInvitees withoutPlaceholders() {
        // Placeholders are detected here by a null phone number rather than by the email text. For
        // example, [A, placeholder, C] becomes a response holding [A, C].
        RspSmsInvitees rsp = new RspSmsInvitees();
        rsp.invitees = new ArrayList<SmsInviteePrivilege>();
        for (SmsInviteePrivilege invitee : mExtraEmailAdapter.items) {
            if (invitee.getPhoneNumber() != null) {
                rsp.invitees.add(invitee);
            }
        }
        return rsp;
    }
}
