/*
 * Chooses the server base URL and pulls a quoted token out of response text. A non-null system
 * property tracker.server takes priority; otherwise the stored PREF_APP_MODE, from 0 to 4, selects
 * one of five hosts, and an empty value means mode 0.
 */
package com.oblerel.utils;

import android.content.Context;

import com.oblerel.mobiletrackerclient.MobileTrackerClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerUtil {
	
	public static String getServerDN(){
		// The system property tracker.server, when set, points the app at another server.
		String strServerDN = System.getProperty("tracker.server");
		if (strServerDN != null) return strServerDN;
		// deciede server DN should go
		String strMode = MobileTrackerClient.getInstance()
				.getSharedPreferences(IPCConstants.PREF_APP_SETTING_INFO, Context.MODE_PRIVATE)
				.getString(IPCConstants.PREF_APP_MODE, "");
		if(strMode.isEmpty()) strMode = "0";//default using actual server 
		// A non-numeric mode throws NumberFormatException. A number outside 0 to 4 leaves
		// strServerDN null.
		switch(Integer.valueOf(strMode)){
        case 0:
        	strServerDN = "http://api.example";
            break;
        case 1:
            strServerDN = "http://test.example";
            break;                
        case 2:
            strServerDN = "http://dev.example/app";
            break; 
        case 3:
            strServerDN = "http://qa.example";
            break;
        case 4:
            strServerDN = "http://partner.example";
            break;
		}		
		return strServerDN;
	}
	
	public static String getToken(String strToken){
		String iToken = "";
		// The greedy .* runs from the first quote on a line to the last one, so the text "a":"b"
		// yields a":"b. Each match is saved under "iToken", and the last match is returned.
		String strPattern = "[\"].*[\"]";
	    Pattern p = Pattern.compile(strPattern);
	    Matcher matcher = p.matcher(strToken);
		while (matcher.find()) {
			iToken = strToken.substring(matcher.start() + 1, matcher.end() - 1);				
			PrefsUtil.setPrefs("iToken", iToken);
		}
		return iToken;
	}
}
