/*
 * One location fix with source, coordinates, time, motion, accuracy, status, battery and geofence
 * alert data. All fields are public, and nine of them also have getters.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class LocationData {
	/**
	 * Each flag is a distinct power of two, so flags can be combined: FROM_GPS | FROM_WIFIS is
	 * 0x05, and 0x05 & FROM_CELLS is 0.
	 */
	public static final int INVALID_DATA_OVER_QUOTA = 0x40;
	public static final int INVALID_DATA_OTHER = 0x20;
	public static final int FROM_DB = 0x08;
	public static final int FROM_WIFIS = 0x04;
	public static final int FROM_CELLS = 0x02;
	public static final int FROM_GPS = 0x01;

	/**
	 * lid is a boxed Long, so unlike every other numeric field here it can be null.
	 */
	public Long lid;
	public int aid;
	public int fromSource;
	public double latitude;
	public double longitude;
	public String eventTime;
	public int direction;
	public double speed;
	public double altitude;
	public int accuracy;
	public int runningStatus;
	public int hasAlertingEvents;
	public int batteryLevel;

	public ArrayList<GeoFenceAlertingData> geoAlertingDatas;
	public int timeZoneOffset;

	public int getRunningStatus() {
		return runningStatus;
	}

	public int getHasAlertingEvents() {
		return hasAlertingEvents;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public double getSpeed() {
		return speed;
	}

	public int getDirection() {
		return direction;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public int getFromSource() {
		return fromSource;
	}
	
	public String getEventTime() {
		return eventTime;
	}

}
