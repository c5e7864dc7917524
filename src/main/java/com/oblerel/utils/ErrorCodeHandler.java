/*
 * Classifies numeric result codes as success or error and maps them to localized message text. A
 * code of zero or above counts as success and a negative one as an error, and each kind has its
 * own static table from code to string. Each table is filled on its first lookup from string
 * resources read through the MobileTrackerClient singleton, so that instance must be available by
 * then. The getters do not check the sign, so asking the wrong table for a code yields null.
 */
package com.oblerel.utils;

import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;

import java.util.HashMap;

public class ErrorCodeHandler {
	/**
	 * Maps negative codes to error text; stays null until the first getErrorMessage call fills it,
	 * then is reused for every later lookup.
	 */
	private static HashMap<Integer, String> errMessageTBL;
	/**
	 * Maps non-negative codes to success text, filled lazily by getSuccessMessage in the same way.
	 */
	private static HashMap<Integer, String> successMessageTBL;
	
	/**
	 * A pure sign test: 0 and 15 give true, -1 and -52 give false, and a code with no table entry
	 * is still classed by its sign.
	 */
	public static boolean isSuccess(int errorCode) {
		if (errorCode >= 0)
			return true;

		return false;
	}

	public static String getErrorMessage(int errorCode) {
		// The null check builds the table once; later calls go straight to the lookup, so resource
		// text is read at first use rather than at class load.
		if (errMessageTBL == null) {
			MobileTrackerClient res = MobileTrackerClient.getInstance();
			errMessageTBL = new HashMap<Integer, String>();
			// Keys are not contiguous: -2, -3, -39 and anything below -52 have no entry, so those
			// codes return null.
			errMessageTBL.put(-1, res.getString(R.string.ERROR_GENERAL));
			errMessageTBL.put(-4, res.getString(R.string.ERROR_WRONG_FORMAT));
			errMessageTBL.put(-5, res.getString(R.string.ERROR_DUPLICATED_ACCOUNT));
			errMessageTBL.put(-6, res.getString(R.string.ERROR_AUTHENTICATION));
			errMessageTBL.put(-7, res.getString(R.string.ERROR_TRACKER_REGISTERED));
			errMessageTBL.put(-8, res.getString(R.string.ERROR_TRACKER_NOT_FOUND));
			errMessageTBL.put(-9, res.getString(R.string.ERROR_BIND_DEVICE));
			errMessageTBL.put(-10, res.getString(R.string.ERROR_UNBIND_DEVICE));
			errMessageTBL.put(-11, res.getString(R.string.ERROR_SIZE_LIMIT_EXCEEDED));
			errMessageTBL.put(-12, res.getString(R.string.ERROR_AVATAR_NOT_FOUND));
			errMessageTBL.put(-13, res.getString(R.string.ERROR_TRACKER_NOT_ACTIVATED));
			errMessageTBL.put(-14, res.getString(R.string.ERROR_PARSE_JSON_DATA));
			errMessageTBL.put(-15, res.getString(R.string.ERROR_UNAUTHORIZED));
			errMessageTBL.put(-16, res.getString(R.string.ERROR_PASSWORD_NOT_MATCHED));
			errMessageTBL.put(-17, res.getString(R.string.ERROR_TRACKER_INITED));
			errMessageTBL.put(-18, res.getString(R.string.ERROR_ACCESS_DATABASE));
			errMessageTBL.put(-19, res.getString(R.string.ERROR_DATABASE_DEADLOCK));
			errMessageTBL.put(-20, res.getString(R.string.ERROR_DELIVERY_NOTIFICAITON));
			errMessageTBL.put(-21, res.getString(R.string.ERROR_ASYNC_REQUEST));
			errMessageTBL.put(-22, res.getString(R.string.ERROR_ASYNC_REQUEST_TIMEOUT));
			errMessageTBL.put(-23, res.getString(R.string.ERROR_INSERT_LOCATION_DATA));
			errMessageTBL.put(-24, res.getString(R.string.ERROR_REPORT_LOCATION_DATA));
			errMessageTBL.put(-25, res.getString(R.string.ERROR_UPDATE_HEARTBEAT_TIME));
			errMessageTBL.put(-26, res.getString(R.string.ERROR_PROCESS_HEARTBEAT));
			errMessageTBL.put(-27, res.getString(R.string.ERROR_NO_PRIVILEGE));
			errMessageTBL.put(-28, res.getString(R.string.ERROR_DATA_INTEGRITY));
			errMessageTBL.put(-29, res.getString(R.string.ERROR_SERVICE_HAS_EXPIRED));
			errMessageTBL.put(-30, res.getString(R.string.ERROR_UNAUTHORIZED_GROUP));
			errMessageTBL.put(-31, res.getString(R.string.ERROR_DUPLICATED_GROUP));
			errMessageTBL.put(-32, res.getString(R.string.ERROR_ADMIN_GROUP_NOT_EMPTY));
			errMessageTBL.put(-33, res.getString(R.string.ERROR_SUICIDE_NOT_ALLOWED));
			errMessageTBL.put(-34, res.getString(R.string.ERROR_INVALID_GID));
			errMessageTBL.put(-35, res.getString(R.string.ERROR_INVALID_MID));
			errMessageTBL.put(-36, res.getString(R.string.ERROR_UNAUTHORIZED_MID));
			errMessageTBL.put(-37, res.getString(R.string.ERROR_DUPLICATED_ADMINISTRATOR));
			errMessageTBL.put(-38, res.getString(R.string.ERROR_BEACON_NOT_FOUND));
			errMessageTBL.put(-40, res.getString(R.string.ERROR_BEACON_REGISTERED));
			errMessageTBL.put(-41, res.getString(R.string.ERROR_BEACON_UNREGISTERED));
			errMessageTBL.put(-42, res.getString(R.string.ERROR_BEACON_DOUBLE_CREATE));
			errMessageTBL.put(-43, res.getString(R.string.ERROR_BEACON_HAS_BINDED));
			errMessageTBL.put(-44, res.getString(R.string.ERROR_ADD_REFENCE_BEACON_OVER));
			errMessageTBL.put(-45, res.getString(R.string.ERROR_NO_DEVICE_OVER_LIMIT));
			errMessageTBL.put(-46, res.getString(R.string.ERROR_GID_NOT_FOUND));
			errMessageTBL.put(-47, res.getString(R.string.ERROR_UPSTREAM_GID_NOT_FOUND));
			errMessageTBL.put(-48, res.getString(R.string.ERROR_NO_DEVICE_OVER_DELIVERY_TRACKERS));
			errMessageTBL.put(-49, res.getString(R.string.ERROR_GROUP_IS_SUSPEND));
			errMessageTBL.put(-50, res.getString(R.string.ERROR_DEVICE_NOT_IN_R_R2_GROUP));
			errMessageTBL.put(-51, res.getString(R.string.ERROR_DELIVERY_GROUP_LEVEL_ERROR));
			errMessageTBL.put(-52, res.getString(R.string.ERROR_SERVICE_HAS_SUSPENDED));
		}

		// HashMap.get returns null for any unmapped code, such as -39 or any positive code, so
		// callers must handle a null message.
		return errMessageTBL.get(errorCode);
	}

	public static String getSuccessMessage(int errorCode) {
		// Built once on the first call, like the error table, from the same resource source.
		if (successMessageTBL == null) {
			MobileTrackerClient res = MobileTrackerClient.getInstance();
			successMessageTBL = new HashMap<Integer, String>();
			// Keys 3, 5 and anything above 15 have no entry; codes such as 9 to 11 and 14 to 15
			// still count as success under isSuccess.
			successMessageTBL.put(0, res.getString(R.string.SUCCESS_GENERAL));
			successMessageTBL.put(1, res.getString(R.string.SUCCESS_REGISTRATION));
			successMessageTBL.put(2, res.getString(R.string.SUCCESS_LOGIN));
			successMessageTBL.put(4, res.getString(R.string.SUCCESS_AUTHENTICATION));
			successMessageTBL.put(6, res.getString(R.string.SUCCESS_RESEND_PASSWORD));
			successMessageTBL.put(7, res.getString(R.string.SUCCESS_BIND_DEVICE));
			successMessageTBL.put(8, res.getString(R.string.SUCCESS_UNBIND_DEVICE));
			successMessageTBL.put(9, res.getString(R.string.SUCCESS_BUT_SETTING_CHANGED));
			successMessageTBL.put(10, res.getString(R.string.SUCCESS_BUT_NOTHING_CHANGED));
			successMessageTBL.put(11, res.getString(R.string.SUCCESS_BUT_NO_DATA));
			successMessageTBL.put(12, res.getString(R.string.SUCCESS_ADD_RAW_TRACKER));
			successMessageTBL.put(13, res.getString(R.string.SUCCESS_UPDATE_RAW_TRACKER));
			successMessageTBL.put(14, res.getString(R.string.SUCCESS_BUT_WRONG_SETTING_ID));
			successMessageTBL.put(15, res.getString(R.string.SUCCESS_BUT_TRACKER_HAS_SUSPENDED));
		}
		
		// Returns null for unmapped codes, including every negative code.
		return successMessageTBL.get(errorCode);
	}
}
