/*
 * Copies the edited rows of the geofence settings list back into a geofence object and returns
 * that same object, changed in place. Non-header rows are first indexed by item tag, and the name,
 * report flag and start and end hours are read from that index. The alert type is then built by
 * summing the content of every row in the alert section.
 */
package com.oblerel.activity.tab.geofence;

import com.oblerel.activity.tab.basic.SettingItem;
import com.oblerel.activity.tab.geofence.GeoFenceSettingItemsFactory.FenceSettingItem;
import com.oblerel.activity.tab.geofence.GeoFenceSettingItemsFactory.FenceSettingSection;
import com.oblerel.data.tracker.NewGeoFenceRange;
import com.oblerel.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class DecodeFenceSettingFactory {
	 public static NewGeoFenceRange DecodeFenceSetting(
			 ArrayList<SettingItem> FenceSettingItems ,NewGeoFenceRange currentGeofence){
		 HashMap<Integer,SettingItem> fenceSettingMap=new HashMap<Integer,SettingItem>();	
			
			// A later row with the same tag replaces an earlier one. Rows tagged TAG_NONE never
			// enter the map.
			for(SettingItem settingItemFormat:FenceSettingItems){
				if(!settingItemFormat.isHeader()){
					if(settingItemFormat.getItemTag()!=FenceSettingItem.TAG_NONE.ordinal()){
						fenceSettingMap.put(settingItemFormat.getItemTag(), settingItemFormat);
					}				
				}
			}
			//name
			currentGeofence.name=fenceSettingMap.get(FenceSettingItem.FENCE_NAME.ordinal()).getTitle();
			// trackreport
			
			currentGeofence.activePeriod.isEnabled=Boolean.parseBoolean(fenceSettingMap.get(FenceSettingItem.FENCE_REPORT.ordinal()).getContent());
			
			//start time end time
			String startTime= fenceSettingMap.get(FenceSettingItem.REPORT_PERIOD_START.ordinal()).getContent();
		    // Each looked-up row must be present, or get returns null and the chained call throws
		    // a NullPointerException.
		    String endTime= fenceSettingMap.get(FenceSettingItem.REPORT_PERIOD_END.ordinal()).getContent();
		   
		    // TimeUtil.getHourFromTimeFormat turns the time strings picked in the settings dialog
		    // into the hours kept as on and off.
		    currentGeofence.activePeriod.on=TimeUtil.getHourFromTimeFormat(startTime);
		    currentGeofence.activePeriod.off=TimeUtil.getHourFromTimeFormat(endTime);
		
			//alert type
			int alertype=0;
			// Each alert row holds 0 when off, or its own value when on: 1 for exiting and 2 for
			// entering, as set by GeoFenceSettingHandler.onClick. Summing them gives a mask, so
			// with both on, 1 + 2 = 3.
			for(SettingItem settingItemFormat:FenceSettingItems){
				if(!settingItemFormat.isHeader()){
					if(settingItemFormat.getItemSection()==FenceSettingSection.ALERT_TYPE.ordinal()){
						// Content must be a decimal integer, or parseInt throws
						// NumberFormatException.
						alertype+=Integer.parseInt(settingItemFormat.getContent());
						
					}				
				}
			}
			currentGeofence.alertType=alertype;
			
			return currentGeofence;
		 
	 }

}
