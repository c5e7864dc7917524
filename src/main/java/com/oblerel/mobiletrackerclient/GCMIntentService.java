/*
 * Receives GCM push messages and turns them into status-bar notifications, cache evictions and
 * in-app broadcasts. onMessage reads a numeric "type" extra and switches on it. Most branches join
 * bundle strings and resource strings into a text and pass it to addToNotificionBar, which reads
 * the sound and vibration settings through readPrefs. Some branches also hand the received bundle
 * to broadcastToOtherActivity, which tags it with its source and content kind and sends it within
 * this package. onRegistered uses that same path to pass on the device token.
 */
package com.oblerel.mobiletrackerclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.oblerel.utils.DataCacheFactory;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.PrefsUtil;

/**
 * 
 * <p>
 * Title: GCMIntentService
 * </p>
 * <p>
 * Description :Handles the GCM callbacks onMessage, onError, onRegistered
 * and onUnregistered.
 * </p>
 */
public class GCMIntentService extends GCMBaseIntentService {
    private final String TAG = "GCMIntentService";
    /**
     * Every notification posted here uses this one id, and NotificationManager replaces an earlier
     * notification with the same id, so only the latest message stays in the bar.
     */
    private static final int ID_NOTIFICATION = 1;
    private static final int eventsMask = 1;
    /**
     * Looked up again on every addToNotificionBar call and read nowhere else.
     */
    private NotificationManager mNotificationManager = null;

    public GCMIntentService() {
    }

    /*
     * (non-Javadoc)
     * @see
     * com.google.android.gcm.GCMBaseIntentService#onError(android.content.Context
     * , java.lang.String)
     */
    @Override
    protected void onError(Context context, String errorMessage) {
        // Only logs the error; no state changes and nothing is retried.
        Log.d(TAG, "onError: " + errorMessage);
    }

    /*
     * (non-Javadoc)
     * @seecom.google.android.gcm.GCMBaseIntentService#onMessage(android.content.
     * Context, android.content.Intent)
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onMessage: " + bundle.toString());
        // Messages without a "type" extra are ignored. A type that is present but not numeric
        // makes Integer.valueOf throw NumberFormatException.
        if (bundle.getString("type") != null) {
            int intType = Integer.valueOf(bundle.getString("type"));
            switch (intType) {
            // The broadcast goes out first, even when noAlerts turns out to be zero.
            case IPCConstants.GCM_TRACKER_UPDATE_DATA:
                broadcastToOtherActivity(IPCConstants.GCM_DATA_FROM_OUR_SERVER, IPCConstants.GCM_TRACKER_UPDATE_DATA, bundle);
                // noAlerts is parsed only to test it against zero, and the text reuses the raw
                // string. For example, "3" gives "3 " followed by the alerts string. A missing or
                // non-numeric value throws NumberFormatException here.
                int new_alerts = Integer.valueOf(bundle.getString("noAlerts"))
                        .intValue();
                if (0 != new_alerts) {
                    StringBuffer str = new StringBuffer();
                    str.append(bundle.getString("noAlerts")).append(" ")
                            .append(getString(R.string.str_notify_alerts));
                    addToNotificionBar(context, str.toString());
                    // Marks that something new is waiting. The invitee and inviter branches set
                    // the same flag, but the sync, service and administration branches do not.
                    PrefsUtil.setPrefs(IPCConstants.PREF_IS_NOTIFY_NEW, IPCConstants.PREF_YES);
                }
                break;
            case IPCConstants.GCM_INVITEE_UPDATED_DATA:
                String invitee_status = bundle.getString("isAccepted");
                // Both invitee caches are cleared whether the invite was accepted or rejected, so
                // the next read reloads them.
                DataCacheFactory.getTrackerMemIviteeCache().evictAll();
                DataCacheFactory.getTrackerSmsIviteeCache().evictAll();
                // This is a substring test: any value containing "true" takes the accept text, and
                // anything else, such as "false", takes the reject text. A missing value throws
                // NullPointerException.
                if (invitee_status.indexOf("true") != -1) {
                    StringBuffer s = new StringBuffer();
                    s.append(bundle.getString("inviteeNickname")).append(" ")
                            .append(getString(R.string.str_notify_accept))
                            .append(" ")
                            .append(bundle.getString("trackerNickname"));

                    addToNotificionBar(context, s.toString());
                    PrefsUtil.setPrefs(IPCConstants.PREF_IS_NOTIFY_NEW, IPCConstants.PREF_YES);
                } else {
                    StringBuffer s = new StringBuffer();
                    s.append(bundle.getString("inviteeNickname")).append(" ")
                            .append(getString(R.string.str_notify_reject))
                            .append(" ")
                            .append(bundle.getString("trackerNickname"));

                    addToNotificionBar(context, s.toString());
                    PrefsUtil.setPrefs(IPCConstants.PREF_IS_NOTIFY_NEW, IPCConstants.PREF_YES);
                }
                break;

            case IPCConstants.GCM_INVITER_UPDATED_DATA:
                String invite_info = bundle.getString("isPending");
                // The tracker brief cache is cleared for both a new and a cancelled invitation,
                // before the notification is posted.
                DataCacheFactory.getTrackerBriefCache().evictAll();
                // Same substring test as the invitee branch: a value containing "true" means a new
                // invitation, and anything else means a cancelled one.
                if (invite_info.indexOf("true") != -1) {
                    StringBuffer s = new StringBuffer();
                    s.append(bundle.getString("inviterNickname")).append(" ")
                            .append(getString(R.string.str_notify_invite))
                            .append(" ")
                            .append(bundle.getString("trackerNickname"));

                    addToNotificionBar(context, s.toString());
                    PrefsUtil.setPrefs(IPCConstants.PREF_IS_NOTIFY_NEW, IPCConstants.PREF_YES);
                } else {
                    StringBuffer s = new StringBuffer();
                    s.append(bundle.getString("inviterNickname")).append(" ")
                            .append(getString(R.string.str_notify_invite_cancel))
                            .append(" ")
                            .append(bundle.getString("trackerNickname"));

                    addToNotificionBar(context, s.toString());
                    PrefsUtil.setPrefs(IPCConstants.PREF_IS_NOTIFY_NEW, IPCConstants.PREF_YES);
                }
                break;
            case IPCConstants.GCM_TRACKER_SYNC_DATA:
                // events is a bit mask, and each set bit below posts its own notification in a
                // fixed order. With several bits set, only the last notification stays visible
                // because they all share one id.
                int mask = Integer.valueOf(bundle.getString("events"))
                        .intValue();
                Log.d(TAG,
                        ""
                                + Integer.valueOf(
                                        bundle.getString("events")).intValue());
                if (0 != (mask & IPCConstants.GCM_MASK_TRACKER_SYCN_SETTING)) {
                    Log.d(TAG, "GCM_MASK_TRACKER_SYCN_SETTING");
                    StringBuffer s = new StringBuffer();
                    s.append(bundle.getString("trackerNickname")).append(" ")
                            .append(getString(R.string.str_sync));

                    addToNotificionBar(context, s.toString());
                }
                // Only the status-change bit also forwards the bundle to the app, tagged as sync
                // data.
                if (0 != (mask & IPCConstants.GCM_MASK_TRACKER_STATUS_CHANGE)) {
                    StringBuffer s = new StringBuffer();
                    Log.d(TAG, "GCM_MASK_TRACKER_STATUS_CHANGE");
                    s.append(bundle.getString("trackerNickname"))
                            .append(" ")
                            .append(MobileTrackerClient.getInstance()
                                    .getString(R.string.str_state_be_chaged));
                    Log.d(TAG, s.toString());
                    broadcastToOtherActivity(IPCConstants.GCM_DATA_FROM_OUR_SERVER, IPCConstants.GCM_TRACKER_SYNC_DATA, bundle);

                    addToNotificionBar(context, s.toString());
                }
                if (0 != (mask & IPCConstants.GCM_MASK_GEOFENCE_SYCN_SETTING)) {
                    StringBuffer s = new StringBuffer();
                    Log.d(TAG, "GCM_MASK_GEOFENCE_SYCN_SETTING");
                    s.append(bundle.getString("trackerNickname")).append(" ")
                            .append(getString(R.string.str_geofence))
                            .append(" ")
                            .append(getString(R.string.str_state_be_chaged));
                    addToNotificionBar(context, s.toString());
                }
                if (0 != (mask & IPCConstants.GCM_MASK_BEACON_SYCN_SETTING)) {
                    Log.d(TAG, "GCM_MASK_BEACON_SYCN_SETTING");
                    StringBuffer s = new StringBuffer();
                    s.append(bundle.getString("trackerNickname")).append(" ")
                            .append(getString(R.string.str_beacon))
                            .append(" ").append(getString(R.string.str_sync));
                    addToNotificionBar(context, s.toString());
                }
                // This bit posts a fixed text with no tracker name.
                if (0 != (mask & IPCConstants.GCM_MASK_TRACKER_IS_NOT_WORKING)) {
                    Log.d(TAG, "GCM_MASK_TRACKER_IS_NOT_WORKING");
                    addToNotificionBar(context,
                            getString(R.string.PUSH_DATA_TRACKER_NOT_WORKING));
                }
                if (0 != (mask & IPCConstants.GCM_MASK_TRACKER_REPORT_BCID_WAS_DELETE_BY_USER)) {
                    Log.d(TAG, "GCM_MASK_TRACKER_REPORT_BCID_WAS_DELETE_BY_USER");
                    StringBuffer s = new StringBuffer();
                    s.append(bundle.getString("trackerNickname")).append(
                            getString(R.string.PUSH_DATA_BEACON_REF_IS_DELETE));
                    addToNotificionBar(context, s.toString());
                }

                break;
            case IPCConstants.GCM_SERVICE_UPDATE_DATA:
                // Status 1 posts the expire-time text and status 2 posts the valid text, each
                // followed by the raw expireTime string. Any other status posts nothing.
                int value_status = Integer.valueOf(bundle.getString("status"))
                        .intValue();
                if (1 == value_status) {
                    StringBuffer s = new StringBuffer();
                    s.append(getString(R.string.str_tracker_expiretime)).append(
                            bundle.getString("expireTime"));
                    addToNotificionBar(context, s.toString());
                }

                if (2 == value_status) {
                    StringBuffer s = new StringBuffer();
                    s.append(getString(R.string.str_tracker_value_OK)).append(
                            bundle.getString("expireTime"));
                    addToNotificionBar(context, s.toString());
                }
                break;
            case IPCConstants.GCM_ADMINISTRATION_NOTICE_DATA:
                // Bits 1, 2, 8 and 0x20 name the tracker, bit 4 names the owner, and bits 0x10 and
                // 0x40 name the beacon. For example, events 33 (0x21) posts the suspend text, then
                // the delete text, and clears the tracker brief cache; only the delete text
                // remains in the bar.
                int events = Integer.valueOf(bundle.getString("events"))
                        .intValue();
                if (0 != (events & 1)) {
                    StringBuffer s = new StringBuffer();
                    s.append(bundle.getString("trackerName")).append(
                            getString(R.string.PUSH_TRACKER_IS_SUSPEND));
                    addToNotificionBar(context, s.toString());
                }
                if (0 != (events & 2)) {
                    StringBuffer s = new StringBuffer();
                    s.append(bundle.getString("trackerName")).append(
                            getString(R.string.PUSH_TRACKER_IS_START));
                    addToNotificionBar(context, s.toString());
                }
                if (0 != (events & 4)) {
                    StringBuffer s = new StringBuffer();
                    s.append(bundle.getString("ownerNickname")).append(
                            getString(R.string.PUSH_ACCOUNT_IS_MODIFIED));
                    addToNotificionBar(context, s.toString());
                }
                if (0 != (events & 8)) {
                    StringBuffer s = new StringBuffer();
                    s.append(bundle.getString("trackerName")).append(
                            getString(R.string.PUSH_TRACKER_IS_MODIFIED));
                    addToNotificionBar(context, s.toString());
                }
                if (0 != (events & 0x10)) {
                    StringBuffer s = new StringBuffer();
                    s.append(bundle.getString("beaconName")).append(
                            getString(R.string.PUSH_DATA_IS_MODIFIED));
                    addToNotificionBar(context, s.toString());
                }
                if (0 != (events & 0x20)) {
                    StringBuffer s = new StringBuffer();
                    s.append(bundle.getString("trackerName")).append("")
                            .append(getString(R.string.PUSH_DATA_IS_DELETE));
                    addToNotificionBar(context, s.toString());
                    // Only the tracker-delete bit evicts a cache in this branch.
                    DataCacheFactory.getTrackerBriefCache().evictAll();
                }
                if (0 != (events & 0x40)) {
                    StringBuffer s = new StringBuffer();
                    s.append("").append(bundle.getString("beaconName"))
                            .append(getString(R.string.PUSH_DATA_IS_DELETE));
                    addToNotificionBar(context, s.toString());
                }
                break;
            // Unknown types are dropped without any log or broadcast.
            default:
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.google.android.gcm.GCMBaseIntentService#onRegistered(android.content
     * .Context, java.lang.String)
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, "onRegistered: " + registrationId);
        // The token goes in a fresh bundle tagged as coming from the GCM server, so receivers can
        // tell it apart from data pushed by our server.
        Bundle bundle = new Bundle();
        bundle.putString(IPCConstants.DEVICE_TOKEN, registrationId);
        broadcastToOtherActivity(IPCConstants.GCM_DATA_FROM_GCM_SERVER, IPCConstants.GCM_DEVICE_TOKE_FROM_REGISTED, bundle);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content
     * .Context, java.lang.String)
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // Only logs; no broadcast is sent and no stored state is cleared.
        Log.d(TAG, "onUnregistered: " + registrationId);

    }

    /**
     * 
     * <p>
     * Title: addToNotificionBar
     * </p>
     * <p>
     * Description: Shows the message as a notification that opens ActMain.
     * </p>
     * 
     * @param context
     * @param msg
     */
    private void addToNotificionBar(Context context, String msg) {
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Built through the public Notification fields and setLatestEventInfo: the icon, defaults
        // and flags are set before posting.
        Notification notification = new Notification();

        notification.icon = R.drawable.ic_launcher;

        // readPrefs returns the inverse of the stored flag, so sound plays when "sound" is stored
        // as false or was never stored.
        if (readPrefs("sound")) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        if (readPrefs("vibration")) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        CharSequence contentTitle = context
                .getString(R.string.app_name);
        CharSequence contentText = msg;
        Intent notificationIntent = new Intent(context, ActMain.class);
        // Request code 0 and flags 0 are the same on every call, so every notification opens
        // ActMain through the same PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(context, contentTitle, contentText,
                contentIntent);
        mNotificationManager.notify(ID_NOTIFICATION, notification);
    }

    /**
     * 
     * <p>
     * Title: broadcastToOtherActivity
     * </p>
     * <p>
     * Description: Broadcasts the bundle, tagged with its source and content
     * type, to the other activities.
     * </p>
     * 
     * @param gcmFromWhere
     * @param dataContent
     * @param bundle
     */
    private void broadcastToOtherActivity(int gcmFromWhere, int dataContent,
            Bundle bundle) {
        Intent intent = new Intent();
        // The two tags are written into the caller's bundle itself, so in onMessage the received
        // extras carry them too. All of the extras are then copied into the new intent.
        bundle.putInt(IPCConstants.GCM_DATA_FROM_WHERE, gcmFromWhere);
        bundle.putInt(IPCConstants.GCM_DATA_CONTENT, dataContent);
        intent.putExtras(bundle);
        intent.setAction(IPCConstants.INTENT_ACTION_GCM);
        // Limits delivery to receivers in this app's package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 
     * <p>
     * Title: readPrefs
     * </p>
     * <p>
     * Description:Read sound or vibration preferences from SharedPreferences.
     * </p>
     * 
     * @param key
     * @return
     */
    private boolean readPrefs(String key) {
        SharedPreferences settings = getSharedPreferences(
                IPCConstants.PREF_APP_SETTING_INFO, Context.MODE_PRIVATE);
        // A missing key reads as false and is negated to true, so when nothing is stored the
        // feature counts as on.
        return !settings.getBoolean(key, false);
    }
}
