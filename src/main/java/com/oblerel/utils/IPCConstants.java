/*
 * Holds the constants the tracker client shares: HTTP method and content-type strings, Intent
 * extra and SharedPreferences key names, and integer codes and bit masks that other classes
 * compare against. The alert masks and running-status values are tested with bitwise AND in
 * MapLocationUtil.getAlertContent. The FROM_SOURCE codes choose markers and route lines in
 * MapLocationUtil. The PREF keys name entries in the preferences file PREF_APP_SETTING_INFO, which
 * PrefsUtil and ServerUtil read and write. The primitive and String fields are compile-time
 * constants, so their values are copied into calling classes and a change only takes effect in
 * classes that are rebuilt.
 */
package com.oblerel.utils;

public class IPCConstants {

    public static final String HTTP_MULTIPART_BOUNDARY = "----WebKitFormBoundarySdI4fjnRL8RAIiYG";
    /**
     * The header embeds HTTP_MULTIPART_BOUNDARY, so a body sent with this type must separate its
     * parts with two hyphens followed by that same boundary text. Changing one without the other
     * leaves the receiver unable to split the parts.
     */
    public static final String HTTP_CONTENT_TYPE_MULTIPART = "multipart/form-data;boundary=" + HTTP_MULTIPART_BOUNDARY;
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";
    public static final String HTTP_POST_MUTI_PART = "HTTP_POST_MUTI_PART";
    public static final String HTTP_REQ = "HTTP_REQ";
    public static final String HTTP_RSP = "HTTP_RSP";
    /**
     * As a compile-time boolean, any branch that tests it is settled when the caller is compiled,
     * so flipping it changes nothing in classes that are not rebuilt.
     */
    public static final boolean HTTP_SECURITY_MODE = true;  // use http or https for server access
    public static final String HTTP_RESLUT_RECEIVER = "HTTP_RESLUT_RECEIVER";
    /**
     * CONTENT_TYPE_DEFULT and CONTENT_TYPE_JSON hold identical text, so either one declares a
     * UTF-8 JSON body.
     */
    public static final String CONTENT_TYPE_DEFULT = "application/json; charset=UTF-8";
    public static final String CONTENT_TYPE_IMG = "image/jpeg";
    public static final String CONTENT_TYPE_XML = "application/xml";
    public static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";
    public static final String CONTENT_TYPE_JAVASCRIPT = "application/javascript";

    public static final String FORM_WHICH_ACTIVITY = "FORM_WHICH_ACTIVITY";
    public static final String WHICH_BEACON_MODE = "WHICH_BEACON_MODE";

    /* var intents used */
    public static final String FILE_PATH = "FILE_PATH";
    public static final String FILE_NAME = "FILE_NAME";
    public static final String COUNTRY_CODE = "COUNTRY_CODE";

    public static final String BEACON_BCID = "BEACON_BCID";
    public static final String BEACON_PASSWORD = "BEACON_PASSWORD";
    public static final String BEACON_MAC_ADDRESS = "BEACON_MAC_ADDRESS";
    public static final String BEACON_ID = "BEACON_ID";

    public static final String PARCELABLE_BEACON_BRIEF = "PARCELABLE_BEACON_BRIEF";
    public static final String DEVICE_TOKEN = "DEVICE_TOKEN";

    /**
     * The key text is "OWNED", not the constant name. Extras and stored values are matched on this
     * text, so editing it stops anything written under the old key from being read.
     */
    public static final String IS_TRACKER_OWNED = "OWNED";
    public static final String TAB_NAME = "TAB_NAME";
    public static final String TAB_TRACKER_MANANGEMENT = "TAB_TRACKER_MANANGEMENT";
    public static final String TAB_TRACKER_HISTORY = "TAB_TRACKER_HISTORY";
    public static final String TRACKER_ID = "TRACKER_ID";
    public static final String TRACKER_SERIAL_NUM = "TRACKER_SERIAL_NUM";
    public static final String TRACKER_NAME = "TRACKER_NAME";
    public static final String TRACKER_NICK_NAME = "TRACKER_NICK_NAME";
    /**
     * Key text is "SN", which differs from the constant name; keep it stable for the same reason
     * as IS_TRACKER_OWNED.
     */
    public static final String TRACKER_SN = "SN";
    public static final String TRACKER_REGISTER_DATE = "TRACKER_REGISTER_DATE";
    public static final String TRACKER_AVATER = "TRACKER_AVATER";
    /**
     * The stored key ends in TIME even though the constant ends in DATE; the text, not the name,
     * is what gets matched.
     */
    public static final String TRACKER_EXPIRE_DATE = "TRACKER_EXPIRE_TIME";

    // for history record(query route) by date
    public static final String HISTORY_RECORDS_DATE = "DATE";
    public static final String START_TIME = "START_TIME";
    public static final String END_TIME = "END_TIME";

    public static final String PHONE_TYPE = "PHONE_TYPE";
    public static final String LOCAL_NUMBER = "LOCAL_NUMBER";
    public static final String PHONE_NUM = "PHONE_NUM";

    public static final String GCM_TYPE = "GCM_TYPE";
    public static final String GCM_DATA = "GCM_DATA";
    public static final String GCM_DATA_TYPE = "GCM_DATA_TYPE";
    // GCM data type
    public static final int GCM_TRACKER_UPDATE_DATA = 1;
    public static final int GCM_INVITEE_UPDATED_DATA = 2;
    public static final int GCM_INVITER_UPDATED_DATA = 3;
    public static final int GCM_TRACKER_SYNC_DATA = 5;
    public static final int GCM_SERVICE_UPDATE_DATA = 6;
    public static final int GCM_ADMINISTRATION_NOTICE_DATA = 7;

    /**
     * Key text is "GROUPINFO", which differs from the constant name.
     */
    public static final String TRACKER_INVITEE_INFO = "GROUPINFO";

    public static final String TIMEZONE = "TIMEZONE";
    public static final String CITY_AND_COUNTRY_CODE = "CITY_AND_COUNTRY_CODE";
    public static final int TRACE_MAP_MODE_CLEAR_PEDDING_ALERT = 1;
    public static final int TRACE_MAP_MODE_ZOOM_OUT = 2;
    public static final String ZOOM_OUT_LOCATION_DATA = "ZOOM_OUT_LOCATION_DATA";
    public static final String ZOOM_OUT_LOCATION_ADDR = "ZOOM_OUT_LOCATION_ADDR";

    /* extra setting */
    public static final String IS_FROM_EXTRA_EMAIL_SETTING = "IS_FROM_EXTRA_EMAIL_SETTING";

    // for extra email setting
    // 00:00 ~23:00
    public static final String[] timeFormateArr = {"00:00", "01:00", "02:00", "03:00", "04:00",
            "05:00", "06:00", "07:00", "08:00", "09:00",
            "10:00", "11:00", "12:00", "13:00", "14:00",
            "15:00", "16:00", "17:00", "18:00", "19:00",
            "20:00", "21:00", "22:00", "23:00"};

    // tracker setting
    // for  gsensor:{"1","2","3","4","5","6","7","8","9","10"}
    public static final String[] gSensorLeverArr = {"1", "2", "3", "4", "5",
            "6", "7", "8", "9", "10"};

    public static final int FROM_BEACON_BRIEF_LIST = 103;

    //AlertListData bitmask
    public static final int MASK_ALERT_EVENT_SOS = 1;
    /**
     * Each alert mask takes one bit, from SOS = 1 up to light sensor = 32, so a combined value of
     * 9 means SOS plus geofence. getAlertContent adds one label for each bit that is set.
     */
    public static final int MASK_ALERT_EVENT_POWER_OFF = 1 << 1;
    public static final int MASK_ALERT_EVENT_LOWBATTERY = 1 << 2;
    public static final int MASK_ALERT_EVENT_GEOFENCE = 1 << 3;
    public static final int MASK_ALERT_EVENT_G_SENSOR = 1 << 4;
    public static final int MASK_ALERT_EVENT_LIGHT_SENSOR = 1 << 5;

    // Invitee data type
    public static final int INVITEE_TYPE_MEM = 0;
    public static final int INVITEE_TYPE_SMS = 1;
    public static final String INVITEE_TYPE = "INVITEE_TYPE";

    // for creating & updating tracker invitee data
    public static final String MULTI_PART_BOUNDARY = "----WebKitFormBoundarySdI4fjnRL8RAIiYG";
    public static final String INTENT_ACTION_GCM = "com.oblerel.mobiletrackerclient.gcm";

    // tracker supported Product
    public enum TrackerProduct {
        /**
         * The constant names are lower case, so name() returns exactly these spellings and valueOf
         * throws IllegalArgumentException for any other case, such as "C200".
         */
        bracelet, c200, c180, g180, g99, g200, g181
    }

    /* dev mode */
    public static final boolean devMode = false;

    /*  SharedPreferences */
    public static final String PREF_LOING_USER_PASSWORD = "PREF_LOING_USER_PASSWORD";
    /**
     * The PREF_ values are key names inside the PREF_APP_SETTING_INFO preferences file.
     * PREF_CSRF_TOKEN is stored as "PREF_TOKEN", PREF_APP_MODE as "MODE" and PREF_IS_LOGIN as
     * "PEEF_IS_LOGIN", so the text must stay fixed for saved settings to remain readable.
     */
    public static final String PREF_LOING_USER_NANE = "PREF_LOING_USER_NANE";
    public static final String PREF_CSRF_TOKEN = "PREF_TOKEN";
    public static final String PREF_SESSION_ID = "PREF_SESSION_ID";
    public static final String PREF_APP_MODE = "MODE";

    /* Shared preference setting file name */
    public static final String PREF_APP_SETTING_INFO = "GpsGuardian";

    public static final String PREF_IS_EVER_GET_TOKE = "PREF_IS_EVER_GET_TOKE";
    public static final String PREF_IS_TOKEN_BIND = "PREF_IS_TOKEN_BIND";

    public static final String PREF_IS_LOGIN = "PEEF_IS_LOGIN";
    /**
     * The flags are strings because PrefsUtil stores only strings. A key that was never written
     * reads back as "", which equals neither PREF_YES nor PREF_NO.
     */
    public static final String PREF_YES = "PREF_YES";
    public static final String PREF_NO = "PREF_NO";

    /* gcm */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /* Others */
    public static final int ANDROID_DEVICE = 2;

    public static final boolean CACHE_ENABLE = true;

    public static final String AES_SEED = "YOUR_AES_SEED";
    public static final String AVATAR_FILE_NAME = "myAvatar";

    public static final String PREF_IS_NOTIFY_NEW = "PREF_IS_NOTIFY_NEW";

    /* Beacon operation  */
    // Beacon MODE
    public static final int BEACON_MODE_OWNER = 0;
    public static final int BEACON_MODE_REF = 1;
    public static final int BEACON_MODE_REGISTER = 3;

    // Beacon EDIT Mode
    public static final int BEACON_EDIT_MODE = 101;
    public static final int BEACON_REGISTER_MODE = 101;
    public static final int BEACON_INFO_REF_ADD = 4;

    // Beacon Setting Mode
    public static final int BEACON_MODE_SETTING_NORMAL = 0;
    public static final int BEACON_MODE_SETTING_SAVE_ZONE = 1;
    public static final int BEACON_MODE_SETTING_POSITION = 2;


    // Beacon safe zone type
    public static final int GEOFENCE_RECTANGLE_TYPE = 0;
    public static final int GEOFENCE_CIRCLE_TYPE = 1;
    public static final int GEOFENCE_POLYGON_TYPE = 2;

    // GCM
    public static final int GCM_DEVICE_TOKE_FROM_REGISTED = 1;
    public static final int GCM_DATA_FROM_GCM_SERVER = 1;
    public static final int GCM_DATA_FROM_OUR_SERVER = 2;
    public static final String GCM_DATA_FROM_WHERE = "GCM_DATA_FROM_WHERE";

    // GCM for Tracker
    public static final String GCM_DATA_CONTENT = "GCM_DATA_CONTENT";
    /**
     * The tracker GCM masks are single bits, from 1 to 32, so a value of 5 carries both tracker
     * setting sync and geofence setting sync. Test each flag with AND, not with equality.
     */
    public static final int GCM_MASK_TRACKER_SYCN_SETTING = 1;
    public static final int GCM_MASK_TRACKER_STATUS_CHANGE = 1 << 1;
    public static final int GCM_MASK_GEOFENCE_SYCN_SETTING = 1 << 2;
    public static final int GCM_MASK_BEACON_SYCN_SETTING = 1 << 3;
    public static final int GCM_MASK_TRACKER_IS_NOT_WORKING = 1 << 4;
    public static final int GCM_MASK_TRACKER_REPORT_BCID_WAS_DELETE_BY_USER = 1 << 5;

    //Invitee related
    public static final int INVITEE_ACCEPTED = 2;
    public static final int INVITEE_REJECTED = 4;
    public static final int INVITEE_SETTING_MODE_CREATE = 1;
    public static final int INVITEE_SETTING_MODE_UPDATE = 2;

    /**
     * The invitation statuses are sequential codes from 0 to 4, not bits, so compare them by
     * equality.
     */
    public static final int INVITATION_STATUS_IDLE = 0;
    public static final int INVITATION_STATUS_INVITING = 1;
    public static final int INVITATION_STATUS_ACCEPT = 2;
    public static final int INVITATION_STATUS_REJECT = 3;
    public static final int INVITATION_STATUS_REJECT_TEMP = 4;

    /**
     * 0x10 is 16, which shares no bit with INVITER_PENDING (1), so both can be present in one
     * value and tested separately with AND.
     */
    public static final int INVITER_REMOVED = 0x10;
    public static final int INVITER_PENDING = 1;

    // for email & sms alert
    public static final int MASK_SMS = 0x2;
    /**
     * The channel masks are internet = 1, SMS = 2 and email = 4. A setting of 6 selects SMS and
     * email, and 7 selects all three.
     */
    public static final int MASK_EMAIL = 0x4;
    public static final int MASK_INTERNET = 0x1;

    // for parsing geofence alert with data (JSON)
    public static final int MASK_GEOFENCE_ALERT_INSIDE = 1;
    /**
     * Inside = 1 and outside = 2 are separate bits, so test each one with AND.
     */
    public static final int MASK_GEOFENCE_ALERT_OUTSIDE = 1 << 1;

    // location source define
    public static final int FROM_SOURCE_GPS = 1;
    /**
     * The location source codes run from 1 to 8. MapLocationUtil.getMarkerType maps each code to a
     * marker drawable, and isDrawLine leaves LBS learn (4) and beacon moving (8) off the route
     * line.
     */
    public static final int FROM_SOURCE_GPS_DRIFTING = 2;
    public static final int FROM_SOURCE_LBS = 3;
    public static final int FROM_SOURCE_LBS_LEARN = 4;
    public static final int FROM_SOURCE_BEACON_SAFE = 5;
    public static final int FROM_SOURCE_BEACON_POSITION = 6;
    public static final int FROM_SOURCE_BEACON_LEARN = 7;
    public static final int FROM_SOURCE_BEACON_MOVING = 8;

    public static final int MAX_NUM_OF_EXTRA_EMAIL_SETTING = 4;

    // tracker status
    public static final int TRACKER_UNKNOWN = 0;
    /**
     * The tracker statuses are sequential codes from 0 to 4, compared by equality.
     */
    public static final int TRACKER_INIT = 1;
    public static final int TRACKER_OFF = 2;
    public static final int TRACKER_OUT_OF_SYNC = 3;
    public static final int TRACKER_SYNC = 4;

    // trackerRunningStatus
    public static final int RUNNINGSTATUS_NONE = 0;
    /**
     * Running status values 1, 2 and 4 are single bits. getAlertContent shows the low-battery
     * label for bit 1 and the light-sensor label for DETACHED (2), and it does not read ATTACH
     * (4).
     */
    public static final int RUNNINGSTATUS_LOW_BATTERY = 1;
    public static final int RUNNINGSTATUS_DETACHED = 2;
    public static final int RUNNINGSTATUS_ATTACH = 4;
}
