/*
 * Detailed tracker record with ids, owner names, alert settings, registration and expiry times,
 * sync flag, phone number, active period and tracking mode.
 */
package com.oblerel.data.tracker;

public class NewDetailedTrackerInfo {
	public int tid, type, status, alertingEventsMask, alertingWays, batteryLevelThreshold, gSensorLevel;
	public boolean withLocationInfo, isSettingOutOfSync;
	public String ownerNickname, ownerUserName, serialNo, realName, nickname, expireTime, registrationTime, extra, timeZone, ownerRealName, product;
	public PhoneNumber phoneNumber;
	public ActivePeriod activePeriod;	
	public TrackingMode trackingMode;	
}
