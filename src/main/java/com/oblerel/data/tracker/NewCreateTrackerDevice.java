/*
 * Request data for creating a tracker, with its device settings, alerting options, phone number,
 * password and tracking mode.
 */
package com.oblerel.data.tracker;

public class NewCreateTrackerDevice {
	
	public int type;
	public String serialNo;
	public int alertingEventsMask;
	public ActivePeriod activePeriod;
	public int alertingWays;
	public PhoneNumber phoneNumber;
	public String password;
	public TrackingMode trackingMode;
	public String realName, nickname;
	public int batteryLevelThreshold;
	public int gSensorLevel;
	public String timeZone;
	public String extra;
	
	/**
	 * Creates activePeriod and trackingMode up front so callers can set their fields without a
	 * null check first.
	 */
	public NewCreateTrackerDevice() {
	    activePeriod = new ActivePeriod();
	    trackingMode = new TrackingMode();
	}
}
