/*
 * Turns tracker location records into map markers and readable text. getMarkerType and isDrawLine
 * classify a point by its FROM_SOURCE code. getEntireLocationInfo builds a multi-line description
 * by calling getAlertContent, getGeofenceAlertContent and getSpeed, and every label comes from the
 * MobileTrackerClient singleton, so that instance must exist before these methods run.
 * getTimeZoneDefaultPosition loads the time-zone table through TimeZones and returns the
 * coordinates of the row whose name matches exactly.
 */
package com.oblerel.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.oblerel.data.tracker.GeoFenceAlertingData;
import com.oblerel.data.tracker.LocationData;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MapLocationUtil {

    /**
     * An unknown code, such as 0 or 9, matches no case and returns 0, which Android treats as no
     * resource, so check the result before setting an icon.
     */
    public static final int getMarkerType(int fromSourceType) {
        int markerResourceId = 0;
        switch (fromSourceType) {
            case IPCConstants.FROM_SOURCE_GPS:
                markerResourceId = R.drawable.marker_gps;
                break;
            case IPCConstants.FROM_SOURCE_GPS_DRIFTING:
                markerResourceId = R.drawable.marker_gps_drift;
                break;
            case IPCConstants.FROM_SOURCE_LBS:
                markerResourceId = R.drawable.marker_lbs;
                break;
            case IPCConstants.FROM_SOURCE_LBS_LEARN:
                markerResourceId = R.drawable.marker_lbs_learn;
                break;
            case IPCConstants.FROM_SOURCE_BEACON_SAFE:
                markerResourceId = R.drawable.marker_beacon_safe;
                break;
            case IPCConstants.FROM_SOURCE_BEACON_POSITION:
                markerResourceId = R.drawable.marker_beacon_position;
                break;
            case IPCConstants.FROM_SOURCE_BEACON_LEARN:
                markerResourceId = R.drawable.marker_beacon_learn;
                break;
            case IPCConstants.FROM_SOURCE_BEACON_MOVING:
                markerResourceId = R.drawable.marker_beacon_moved;
                break;
        }

        return markerResourceId;
    }

    // LBS learn, Beacon Moved: do not draw line
    public static final boolean isDrawLine(int fromSourceType) {
        // Every code other than LBS learn and beacon moving returns true, including codes that
        // getMarkerType does not know.
        boolean isOntheLine = true;
        if (fromSourceType == IPCConstants.FROM_SOURCE_LBS_LEARN) {
            isOntheLine = false;
        }
        if (fromSourceType == IPCConstants.FROM_SOURCE_BEACON_MOVING) {
            isOntheLine = false;
        }
        return isOntheLine;
    }

    // get speed and the unit
    public static final String getSpeed(double mSpeed) {

        // NumberFormat.getInstance follows the default locale, so the decimal separator can be a
        // comma in some locales.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        String mspeed;
        if (mSpeed < 0) {
            mspeed = "Na";
        } else {
            // Multiplying by 3600 and dividing by 1000 is a factor of 3.6, which converts metres
            // per second to kilometres per hour. For example, 4.2 becomes 15.12, which prints as
            // 15.1 because only one fraction digit is kept. Any negative input returns "Na".
            mspeed = nf.format(mSpeed * 3600 / 1000) + MobileTrackerClient.getInstance().getString(R.string.str_speedunit);
        }
        return "" + mspeed;
    }


    // get direction. If the direction value < 0, display "Na"
    public static final String getDirection(int mDirection) {
        // Any value of 0 or more is returned as plain decimal text, so 270 gives "270".
        String mdirection;
        if (mDirection < 0) {
            mdirection = "Na";
        } else {
            mdirection = mDirection + "";
        }
        return mdirection;
    }


    // alert events, geofence alerts, battery level, speed, direction and event time of a location
    public static final String getEntireLocationInfo(LocationData locationdata) {

        // The order is: the alert labels, then the geofence block (empty when its list is null),
        // then battery, speed (followed by a space), direction, and finally the event time, which
        // has no trailing line separator.
        String entireLocationInfo =
                MobileTrackerClient.getInstance().getString(R.string.str_alert_event) + ":" +
                        getAlertContent(locationdata.getHasAlertingEvents(), locationdata.getRunningStatus()) +
                        getGeofenceAlertContent(locationdata.geoAlertingDatas) + System.getProperty("line.separator") +

                        MobileTrackerClient.getInstance().getString(R.string.str_batterylevel) + ":" + String.valueOf(locationdata.getBatteryLevel()) + System.getProperty("line.separator") +
                        MobileTrackerClient.getInstance().getString(R.string.str_speed) + ":" + getSpeed(locationdata.getSpeed()) + " " + System.getProperty("line.separator") +
                        MobileTrackerClient.getInstance().getString(R.string.str_direction) + ":" + String.valueOf(locationdata.getDirection()) + System.getProperty("line.separator") +
                        locationdata.getEventTime();

        return entireLocationInfo;
    }

    // get comma separated alert event names of a location
    public static final String getAlertContent(int alertinfo, int runningStatus) {
        StringBuilder str = new StringBuilder();

        if ((alertinfo & IPCConstants.MASK_ALERT_EVENT_SOS) != 0) {

            str.append(MobileTrackerClient.getInstance().getString(R.string.str_sos));
            str.append(",");
        }
        if ((alertinfo & IPCConstants.MASK_ALERT_EVENT_POWER_OFF) != 0) {

            str.append(MobileTrackerClient.getInstance().getString(R.string.str_poweroff));
            str.append(",");
        }

        // Low battery is listed once whether it comes from the alert bit (4), the running-status
        // bit (1) or both.
        if (((alertinfo & IPCConstants.MASK_ALERT_EVENT_LOWBATTERY) != 0) || ((runningStatus & IPCConstants.RUNNINGSTATUS_LOW_BATTERY) != 0)) {
            str.append(MobileTrackerClient.getInstance().getString(R.string.str_lowbattery));
            str.append(",");
        }

        if ((alertinfo & IPCConstants.MASK_ALERT_EVENT_GEOFENCE) != 0) {
            str.append(MobileTrackerClient.getInstance().getString(R.string.str_geofence));
            str.append(",");
        }

        if ((alertinfo & IPCConstants.MASK_ALERT_EVENT_G_SENSOR) != 0) {
            str.append(MobileTrackerClient.getInstance().getString(R.string.str_gsensor));
            str.append(",");
        }

        // The light-sensor label also appears when the running status has DETACHED (2) set.
        if (((alertinfo & IPCConstants.MASK_ALERT_EVENT_LIGHT_SENSOR) != 0) || ((runningStatus & IPCConstants.RUNNINGSTATUS_DETACHED) != 0)) {
            str.append(MobileTrackerClient.getInstance().getString(R.string.str_lightsensor));
            str.append(",");
        }

        // Each label is appended with a comma after it, so the last comma is cut off here. For
        // example, alertinfo 9 with runningStatus 0 gives the SOS and geofence labels joined by
        // one comma.
        if (str.toString().length() != 0) {
            str.setLength(str.length() - ",".length());
        }
        // When no known bit is set in either argument, the no-alert label is returned in place of
        // an empty string.
        if (str.toString().length() == 0) {
            str.append(MobileTrackerClient.getInstance().getString(R.string.str_noalert));
        }

        return str.toString();
    }

    // get Geofence Alerting Data Content of Location
    // alertDatas:  the geofence alert data object
    public static final String getGeofenceAlertContent(ArrayList<GeoFenceAlertingData> alertDatas) {

        // A null list returns "", while an empty list returns a single line separator. Each entry
        // becomes the range label, the range name and the inside or outside label joined by
        // colons, ending with a line separator.
        if (alertDatas != null) {
            StringBuilder str = new StringBuilder();
            str.append(System.getProperty("line.separator"));
            for (GeoFenceAlertingData geoAlertingData : alertDatas) {
                str.append(MobileTrackerClient.getInstance().getString(R.string.str_range_name));
                str.append(":");
                str.append(geoAlertingData.getRangeName());
                if (geoAlertingData.getIsInOfRange()) {
                    str.append(":");
                    str.append(MobileTrackerClient.getInstance().getString(R.string.str_geofence_inside));
                } else {
                    str.append(":");
                    str.append(MobileTrackerClient.getInstance().getString(R.string.str_geofence_outside));
                }
                str.append(System.getProperty("line.separator"));
            }


            return str.toString();
        }

        return "";
    }

    // get HH:mm:ss from full time
    public static final String extractHMS(String fullTime) {

        String strHMS = "";
        // The time part is returned only when splitting on a single space gives exactly two
        // pieces. Text with no space, or with two spaces in a row, returns "", and null input
        // throws NullPointerException.
        String[] time = fullTime.split(" ");

        if (time.length == 2) {
            strHMS = time[1];
        }
        return strHMS;
    }

    // according timezone name to retrieve equal timezone data and return default location (lat,lng)
    public static LatLng getTimeZoneDefaultPosition(String timeZoneName, Context _ctx) {

        // The workbook is read again on every call, so repeated lookups pay the full load each
        // time.
        TimeZones mTimeZoneData = new TimeZones(_ctx);
        mTimeZoneData.readTimeZoneFromExcelWorkbook();

        ArrayList<HashMap<String, String>> mTimeZoneList;
        mTimeZoneList = mTimeZoneData.getTimeZoneData();

        LatLng pt = null;

        for (int i = 0; i < mTimeZoneList.size(); i++) {
            if (mTimeZoneList.get(i).get("Name").compareTo(timeZoneName) == 0) {
                // The first row whose "Name" equals the argument wins. If no row matches, the
                // result is null, and a non-numeric "Lat" or "Lng" throws NumberFormatException.
                pt = new LatLng(Double.valueOf(mTimeZoneList.get(i).get("Lat")), Double.valueOf(mTimeZoneList.get(i).get("Lng")));
                break;
            }

        }

        return pt;
    }
}
