/*
 * Base of the response types in this package. It holds one private result code and names, as
 * constants, the values that code takes. Every error constant is negative and every success
 * constant is zero or positive. A caller reading getResult can therefore tell failure from success
 * by the sign first, and then match the exact constant to learn the reason. Subclasses add their
 * payload fields and inherit the code and its getter unchanged.
 */
package com.oblerel.data.tracker;

public class RspResult {
	
	/**
	 * Failure codes. Each one is below zero, so a check of result < 0 catches all of them, for
	 * example -8 for ERROR_TRACKER_NOT_FOUND.
	 */
	public static final int ERROR_GENERAL = -1;
	public static final int ERROR_ACCOUNT_NOT_MATCHED = -2;
	public static final int ERROR_CAPTCHA_NOT_MATCHED = -3;
	public static final int ERROR_WRONG_FORMAT = -4;
	public static final int ERROR_DUPLICATED_ACCOUNT = -5;
	public static final int ERROR_AUTHENTICATION = -6;
	public static final int ERROR_TRACKER_REGISTERED = -7;
	public static final int ERROR_TRACKER_NOT_FOUND = -8;
	public static final int ERROR_BIND_DEVICE = -9;
	public static final int ERROR_UNBIND_DEVICE = -10;
	public static final int ERROR_SIZE_LIMIT_EXCEEDED = -11;
	public static final int ERROR_AVATAR_NOT_FOUND = -12;
	public static final int ERROR_TRACKER_NOT_ACTIVATED = -13;
	public static final int ERROR_PARSE_JSON_DATA = -14;
	public static final int ERROR_UNAUTHORIZED = -15;
	public static final int ERROR_PASSWORD_NOT_MATCHED = -16;
	public static final int ERROR_TRACKER_INITED = -17;
	public static final int ERROR_ACCESS_DATABASE = -18;
	public static final int ERROR_DATABASE_DEADLOCK = -19;
	public static final int ERROR_DELIVERY_NOTIFICAITON = -20;
	public static final int ERROR_ASYNC_REQUEST = -21;
	public static final int ERROR_ASYNC_REQUEST_TIMEOUT = -22;
	public static final int ERROR_INSERT_LOCATION_DATA = -23;
	public static final int ERROR_REPORT_LOCATION_DATA = -24;
	public static final int ERROR_UPDATE_HEARTBEAT_TIME = -25;
	public static final int ERROR_PROCESS_HEARTBEAT = -26;
	public static final int ERROR_NO_PRIVILEGE = -27;
	public static final int ERROR_DATA_INTEGRITY = -28;
	public static final int ERROR_SERVICE_HAS_EXPIRED = -29;
	public static final int ERROR_UNAUTHORIZED_GROUP = -30;
	public static final int ERROR_DUPLICATED_GROUP = -31;
	public static final int ERROR_ADMIN_GROUP_NOT_EMPTY = -32;
	public static final int ERROR_SUICIDE_NOT_ALLOWED = -33;
	public static final int ERROR_INVALID_GID = -34;
	public static final int ERROR_INVALID_MID = -35;
	public static final int ERROR_UNAUTHORIZED_MID = -36;
	public static final int ERROR_DUPLICATED_ADMINISTRATOR = -37;
	public static final int ERROR_BEACON_NOT_FOUND = -38;
	public static final int ERROR_BEACON_REGISTERED = -40;
	public static final int ERROR_BEACON_UNREGISTERED = -41;
	public static final int ERROR_BEACON_DOUBLE_CREATE = -42;
	public static final int ERROR_BEACON_HAS_BINDED = -43;
	public static final int ERROR_ADD_REFENCE_BEACON_OVER = -44;
	public static final int ERROR_NO_DEVICE_OVER_LIMIT = -45;
	public static final int ERROR_GID_NOT_FOUND = -46;
	public static final int ERROR_UPSTREAM_GID_NOT_FOUND = -47;
	public static final int ERROR_NO_DEVICE_OVER_DELIVERY_TRACKERS = -48;
	public static final int ERROR_GROUP_IS_SUSPEND = -49;
	public static final int ERROR_DEVICE_NOT_IN_R_R2_GROUP = -50;
	public static final int ERROR_DELIVERY_GROUP_LEVEL_ERROR = -51;
	public static final int ERROR_SERVICE_HAS_SUSPENDED = -52;

	
	/**
	 * Success codes counting up from 0. Several of them, such as SUCCESS_BUT_NO_DATA at 11, still
	 * mean success, so a test for result == SUCCESS_GENERAL alone would treat those replies as
	 * failures.
	 */
	public static final int SUCCESS_GENERAL = 0;
	public static final int SUCCESS_REGISTRATION = 1;
	public static final int SUCCESS_LOGIN = 2;
	public static final int SUCCESS_LOGIN_BUT_EMAIL_NOT_ACTIVATED = 3;
	public static final int SUCCESS_AUTHENTICATION = 4;
	public static final int SUCCESS_RESEND_AUTHENTICATION = 5;
	public static final int SUCCESS_RESEND_PASSWORD = 6;
	public static final int SUCCESS_BIND_DEVICE = 7;
	public static final int SUCCESS_UNBIND_DEVICE = 8;
	public static final int SUCCESS_BUT_SETTING_CHANGED = 9;
	public static final int SUCCESS_BUT_NOTHING_CHANGED = 10;
	public static final int SUCCESS_BUT_NO_DATA = 11;
	public static final int SUCCESS_ADD_RAW_TRACKER = 12;
	public static final int SUCCESS_UPDATE_RAW_TRACKER = 13;
	public static final int SUCCESS_BUT_WRONG_SETTING_ID = 14;
	public static final int SUCCESS_BUT_TRACKER_HAS_SUSPENDED = 15;
	
	/**
	 * Returns the stored code unchanged. A newly created instance returns 0, which equals
	 * SUCCESS_GENERAL.
	 */
	public int getResult() {
		return errorCode;
	}

	/**
	 * Java starts this field at 0, and this class never assigns it. Subclasses and callers can
	 * only read it, through getResult.
	 */
	private int errorCode;

}
