/*
 * Turns the flat list of setting rows back into an UpdateNewDetailedTrackerInfo request object.
 * decodeSettingItems indexes the rows by tag ordinal and reads each single field from either the
 * title or the content of the row with that tag. It maps the report and tracking-mode labels to
 * values by comparing them with string resources. It then walks the whole list again for the extra
 * phone, warning and alerting-way sections, joining or summing the values of their non-header
 * rows. No state is kept; each call builds a new object.
 */
package com.oblerel.activity.tab.basic;

import android.util.Log;

import com.oblerel.activity.tab.basic.SettingItemsFactory.SettingItemSection;
import com.oblerel.activity.tab.basic.SettingItemsFactory.SettingItemTag;
import com.oblerel.data.tracker.ActivePeriod;
import com.oblerel.data.tracker.TrackingMode;
import com.oblerel.data.tracker.UpdateNewDetailedTrackerInfo;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.PhoneUtil;
import com.oblerel.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DecodeSettingItemsFactory {
    private static final String TAG = "DecodeSettingItemsFactory";

    /*
     * set the detail tracker info information from a ArrayList
     */
    public static final UpdateNewDetailedTrackerInfo decodeSettingItems(ArrayList<SettingItem> item) {
        UpdateNewDetailedTrackerInfo updateNewDetailedTrackerInfo = new UpdateNewDetailedTrackerInfo();
        // use a Hash map to get required value
        HashMap<Integer, SettingItem> settingMap = new HashMap<Integer, SettingItem>();
        // put vaules into hash map

        for (SettingItem settingItemFormat : item) {
            // Rows tagged TAG_NONE are left out of the map. If two rows share a tag, the later row
            // wins.
            if (settingItemFormat.getItemTag() != SettingItemTag.TAG_NONE.ordinal()) {
                settingMap.put(settingItemFormat.getItemTag(), settingItemFormat);
            }
        }

        // set the data field

        Log.d(TAG, settingMap.get(SettingItemTag.TRACKER_TYPE.ordinal()).getContent());
        // Which half of a row holds the value differs by field. Type, time zone, period bounds and
        // G sensor come from content, while names, report, phone, tracking mode and battery come
        // from title.
        updateNewDetailedTrackerInfo.type = Integer.valueOf(settingMap.get(SettingItemTag.TRACKER_TYPE.ordinal())
                .getContent());

        updateNewDetailedTrackerInfo.nickname = settingMap.get(SettingItemTag.TRACKER_NICK_NAME.ordinal()).getTitle();

        updateNewDetailedTrackerInfo.realName = settingMap.get(SettingItemTag.TRACKER_REAL_NAME.ordinal()).getTitle();

        updateNewDetailedTrackerInfo.timeZone = settingMap.get(SettingItemTag.TRACKER_TIMEZONE.ordinal()).getContent();

        updateNewDetailedTrackerInfo.activePeriod = new ActivePeriod();

        // The report label is compared, ignoring case, with the app's string resources. If no
        // label matches, activePeriod stays as it was constructed.
        String rpeort = settingMap.get(SettingItemTag.TRACKER_REPORT.ordinal()).getTitle();
        // set the active period
        if (rpeort.equalsIgnoreCase(com.oblerel.mobiletrackerclient.MobileTrackerClient.getInstance().getString(
                R.string.str_alwayson))) {
            updateNewDetailedTrackerInfo.activePeriod.isEnabled = true;
            updateNewDetailedTrackerInfo.activePeriod.on = 0;
            updateNewDetailedTrackerInfo.activePeriod.off = 24;
        }
        if (rpeort.equalsIgnoreCase(com.oblerel.mobiletrackerclient.MobileTrackerClient.getInstance().getString(
                R.string.str_alwaysoff))) {
            updateNewDetailedTrackerInfo.activePeriod.isEnabled = false;
            updateNewDetailedTrackerInfo.activePeriod.on = 0;
            updateNewDetailedTrackerInfo.activePeriod.off = 24;
        }
        if (rpeort.equalsIgnoreCase(com.oblerel.mobiletrackerclient.MobileTrackerClient.getInstance().getString(
                R.string.str_period))) {
            updateNewDetailedTrackerInfo.activePeriod.isEnabled = true;
            // In period mode, on and off are the hours that TimeUtil parses from the content of
            // the start and end rows.
            updateNewDetailedTrackerInfo.activePeriod.on = TimeUtil.getHourFromTimeFormat(settingMap.get(
                    SettingItemTag.TRACKER_REPOR_PERIOD_START.ordinal()).getContent());
            updateNewDetailedTrackerInfo.activePeriod.off = TimeUtil.getHourFromTimeFormat(settingMap.get(
                    SettingItemTag.TRACKER_REPOR_PERIOD_END.ordinal()).getContent());
        }

        // set phone number
        String entirePhonNum = settingMap.get(SettingItemTag.TRACKER_PHONE_NUM.ordinal()).getTitle();
        // The phone row's title is passed through PhoneUtil.getPhoneNum before it is stored.
        updateNewDetailedTrackerInfo.phoneNumber = PhoneUtil.getPhoneNum(entirePhonNum);

        // set the tracking mode

        updateNewDetailedTrackerInfo.trackingMode = new TrackingMode();
        String trackingMode = settingMap.get(SettingItemTag.TRACKER_TRACKING_MODE.ordinal()).getTitle();

        // Labels map in order to modes 0 to 9: intensive, highly, regular, distance 100, 250, 500,
        // 1000 and 5000, warning only, and customize. The checks are separate ifs, and if none
        // matches, mode stays as constructed.
        if (trackingMode.equalsIgnoreCase(com.oblerel.mobiletrackerclient.MobileTrackerClient.getInstance().getString(
                R.string.str_reportmode_intensive)))
            updateNewDetailedTrackerInfo.trackingMode.mode = 0;
        if (trackingMode.equalsIgnoreCase(com.oblerel.mobiletrackerclient.MobileTrackerClient.getInstance().getString(
                R.string.str_reportmode_highly)))
            updateNewDetailedTrackerInfo.trackingMode.mode = 1;
        if (trackingMode.equalsIgnoreCase(com.oblerel.mobiletrackerclient.MobileTrackerClient.getInstance().getString(
                R.string.str_reportmode_regular)))
            updateNewDetailedTrackerInfo.trackingMode.mode = 2;
        if (trackingMode
                .equalsIgnoreCase(com.oblerel.mobiletrackerclient.MobileTrackerClient.getInstance().getString(
                        R.string.str_reportmode_distance_100)))
            updateNewDetailedTrackerInfo.trackingMode.mode = 3;
        if (trackingMode
                .equalsIgnoreCase(com.oblerel.mobiletrackerclient.MobileTrackerClient.getInstance().getString(
                        R.string.str_reportmode_distance_250)))
            updateNewDetailedTrackerInfo.trackingMode.mode = 4;
        if (trackingMode
                .equalsIgnoreCase(com.oblerel.mobiletrackerclient.MobileTrackerClient.getInstance().getString(
                        R.string.str_reportmode_distance_500)))
            updateNewDetailedTrackerInfo.trackingMode.mode = 5;
        if (trackingMode
                .equalsIgnoreCase(com.oblerel.mobiletrackerclient.MobileTrackerClient.getInstance().getString(
                        R.string.str_reportmode_distance_1000)))
            updateNewDetailedTrackerInfo.trackingMode.mode = 6;
        if (trackingMode
                .equalsIgnoreCase(com.oblerel.mobiletrackerclient.MobileTrackerClient.getInstance().getString(
                        R.string.str_reportmode_distance_5000)))
            updateNewDetailedTrackerInfo.trackingMode.mode = 7;
        if (trackingMode.equalsIgnoreCase(com.oblerel.mobiletrackerclient.MobileTrackerClient.getInstance().getString(
                R.string.str_reportmode_warningOnly)))
            updateNewDetailedTrackerInfo.trackingMode.mode = 8;
        if (trackingMode.equalsIgnoreCase(com.oblerel.mobiletrackerclient.MobileTrackerClient.getInstance().getString(
                R.string.str_reportmode_customize)))
            updateNewDetailedTrackerInfo.trackingMode.mode = 9;

        // set the battery level
        updateNewDetailedTrackerInfo.batteryLevelThreshold = Integer.valueOf(settingMap.get(
                SettingItemTag.TRACKER_BATTERY_LEVEL.ordinal()).getTitle());

        // set the G sensor
        updateNewDetailedTrackerInfo.gSensorLevel = Integer.valueOf(settingMap.get(
                SettingItemTag.TRACKER_G_SENSOR_LEVEL.ordinal()).getContent());

        // set the extre part
        StringBuffer sb = new StringBuffer();
        // Extra phone titles are collected in list order from non-header rows of the
        // EXTRA_PHONESET section.
        for (SettingItem settingItemFormat : item) {
            if (!settingItemFormat.isHeader) {
                if (settingItemFormat.getItemSection() == SettingItemSection.EXTRA_PHONESET.ordinal()) {
                    sb.append(settingItemFormat.getTitle()).append(",");
                }
            }
        }

        if (sb.length() != 0) {
            // For example, titles "123" and "456" build "123,456," and are trimmed to "123,456".
            sb.setLength(sb.length() - 1);// drop the trailing comma
            updateNewDetailedTrackerInfo.extra = sb.toString();
        }
        // This runs when no extra rows were found, and also when the only row had an empty title,
        // since "," is trimmed to nothing. Either way extra becomes "".
        if (sb.length() == 0) {
            updateNewDetailedTrackerInfo.extra = "";
        }


        //set the alerting events bit mask
        int alertingEventsMask=0;
        // Header rows are skipped; those built by the short constructor have content "", which
        // Integer.valueOf would reject.
        for (SettingItem settingItemFormat : item) {
            if (!settingItemFormat.isHeader) {
                if (settingItemFormat.getItemSection() == SettingItemSection.WARNING_OPT.ordinal()) {
                    // Every non-header warning row adds its content. For example, contents "1" and
                    // "4" give a mask of 5.
                    alertingEventsMask+= Integer.valueOf(settingItemFormat.getContent());
                }
            }
        }

        updateNewDetailedTrackerInfo.alertingEventsMask= alertingEventsMask;




        //set the alerting cheannel bit

        int alertingWays = 0;
        for (SettingItem settingItemFormat : item) {
            if (!settingItemFormat.isHeader) {
                if (settingItemFormat.getItemSection()==SettingItemSection.ALERTING_WAY.ordinal()) {
                    alertingWays+= Integer.valueOf(settingItemFormat.getContent());
                }
            }
        }

        // The sum is sent plus one. For example, contents "2" and "4" give 7, and no alerting-way
        // rows give 1.
        updateNewDetailedTrackerInfo.alertingWays = alertingWays+1;





        // done and leave
        return updateNewDetailedTrackerInfo;
    }
}
