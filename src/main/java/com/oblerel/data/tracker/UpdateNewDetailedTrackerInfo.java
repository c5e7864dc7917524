/*
 * Update request for a tracker's settings, keyed by tid. It uses a subset of the detailed record's
 * fields, leaving out owner, serial number, status, times and product.
 */
package com.oblerel.data.tracker;

public class UpdateNewDetailedTrackerInfo {

	public int tid;	
	public int type, alertingEventsMask, alertingWays, batteryLevelThreshold, gSensorLevel;
	public String nickname, realName, extra, timeZone;
	public PhoneNumber phoneNumber;
	public ActivePeriod activePeriod;
	public TrackingMode trackingMode;
}
