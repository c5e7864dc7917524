/*
 * Reads and writes string settings in the private preferences file named by
 * IPCConstants.PREF_APP_SETTING_INFO, reaching it through the MobileTrackerClient singleton.
 */
package com.oblerel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblerel.mobiletrackerclient.MobileTrackerClient;

public class PrefsUtil {

    /**
     * A key that was never written returns "".
     */
    public static String readPrefs(String strSettingInfo){
        String strSettingValueInfo = "";
        strSettingValueInfo = MobileTrackerClient.getInstance()
                .getSharedPreferences(IPCConstants.PREF_APP_SETTING_INFO,
                		Context.MODE_PRIVATE)
                .getString(strSettingInfo,"");
        return strSettingValueInfo;
    }
    public static void setPrefs(String strSettingInfo,String strSetting){
        SharedPreferences settings =
        		MobileTrackerClient.getInstance().getSharedPreferences(IPCConstants.PREF_APP_SETTING_INFO,
        		Context.MODE_PRIVATE);
        // commit() writes synchronously and blocks the calling thread until the file has been
        // saved.
        settings.edit().putString(strSettingInfo, strSetting).commit();

    }
}
