package com.oblerel.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The time zones a tracker can be set to, from java.util.TimeZone: "id" is the zone id the
 * server stores, "name" the text shown for it and "gmt" its offset, e.g. "GMT+08:00".
 */
public class TimeZoneUtility {

	public static List<HashMap<String, Object>> getZones() {
		List<HashMap<String, Object>> zones = new ArrayList<HashMap<String, Object>>();
		for (String id : TimeZone.getAvailableIDs()) {
			// Only region/city ids such as "Asia/Taipei"; aliases like "EST" or "Etc/GMT+5" are left out.
			if (!id.matches("^(Africa|America|Asia|Atlantic|Australia|Europe|Indian|Pacific)/.*")) {
				continue;
			}
			HashMap<String, Object> zone = new HashMap<String, Object>();
			zone.put("id", id);
			zone.put("name", getTimeZoneName(id));
			zone.put("gmt", getGmt(TimeZone.getTimeZone(id).getRawOffset()));
			zones.add(zone);
		}
		return zones;
	}

	public static String getTimeZoneName(String id) {
		return id == null ? "" : id.replace('_', ' ');
	}

	private static String getGmt(int rawOffset) {
		int minutes = Math.abs(rawOffset) / 60000;
		return String.format("GMT%s%02d:%02d", rawOffset < 0 ? "-" : "+", minutes / 60, minutes % 60);
	}
}
