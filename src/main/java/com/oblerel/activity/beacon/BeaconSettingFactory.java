/*
 * Builds the rows shown for one beacon's settings: location, id, nickname and address, in that
 * order, all in the GENERAL section. The result is a list of SettingItem values of the kind
 * BeaconSettingAdapter renders.
 */
package com.oblerel.activity.beacon;

import android.content.Context;

import com.oblerel.activity.tab.basic.SettingItem;
import com.oblerel.data.beacon.BriefBeaconInfo;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.AddressUtil;

import java.util.ArrayList;

public class BeaconSettingFactory {

	public static enum BeaconSettingSection {
		GENERAL
	}
	
	/**
	 * A row's tag is the ordinal of one of these, e.g. ID gives 1.
	 */
	public static enum BeaconSettingTag {
		LOCATION,
		ID,
		NICK_NAME,
		ADDRESS,
		NONE
	}
	
	public static final ArrayList<SettingItem> getBeaconSettingList(BriefBeaconInfo currentBeaconInfo) {
		
		ArrayList<SettingItem> bs = new ArrayList<SettingItem> () ;
		// Strings come from the application instance, so no Activity is needed.
		Context context = MobileTrackerClient.getInstance() ;
		String locationTitle = context.getString(R.string.str_location) ;
		// Location text is latitude, a comma, then longitude; e.g. 22.5 and 114.1 give
		// "22.5,114.1".
		StringBuffer latLngBuff = new StringBuffer() ;
		latLngBuff.append(currentBeaconInfo.getLatitude()).append(",");
		latLngBuff.append(currentBeaconInfo.getLongitude()) ;
		bs.add(new SettingItem(BeaconSettingSection.GENERAL.ordinal(), BeaconSettingTag.LOCATION.ordinal(), 
				locationTitle, latLngBuff.toString(), false, false)) ;
		
		bs.add(new SettingItem(BeaconSettingSection.GENERAL.ordinal(), BeaconSettingTag.ID.ordinal(), 
				context.getString(R.string.str_beacon_id), currentBeaconInfo.id , false, false)) ;
		
		bs.add(new SettingItem(BeaconSettingSection.GENERAL.ordinal(), BeaconSettingTag.NICK_NAME.ordinal(), 
				context.getString(R.string.str_beacon_nickname), currentBeaconInfo.nickname , false, false)) ;
		
		// The address is looked up from the same coordinates each time the list is built.
		String address = AddressUtil.getAddressFromLocation(currentBeaconInfo.getLatitude(), currentBeaconInfo.getLongitude());
		bs.add(new SettingItem(BeaconSettingSection.GENERAL.ordinal(), BeaconSettingTag.ADDRESS.ordinal(), 
				context.getString(R.string.str_address), address , false, false)) ;
		
		return bs;
	}
}
