/*
 * Full tracker record whose public fields cover identity, reporting and alerting settings, time
 * zone, active period, registration and expiry, status and owner names, all filled by one
 * positional constructor. The constructor copies each parameter into the field of the same
 * meaning, except that isWithLocationInfo is stored in withLocationInfo.
 */
package com.oblerel.data.tracker;

public class DetailedTrackerInfo {
	public int tid;
	public String nickname;
	public int type;
	public String serialNo;
	public String realName;
	public PhoneNumber phoneNumber;
	public int reportInterval;
	public int alertingEventsMask;
	public boolean withLocationInfo;
	public int batteryLevelThreshold;
	public int alertingWays;
	public String timeZone;
	public ActivePeriod activePeriod;
	public String extra;
	public String registrationTime;
	public String expireTime;
	public String product;
	public int status;

	public boolean isSettingOutOfSync;
	public String ownerUserName;
	public String ownerRealName;
	public String ownerNickname;

	/**
	 * Takes 22 positional arguments. isSettingOutOfSync, a boolean, sits between product and
	 * status.
	 */
	public DetailedTrackerInfo(int tid, String nickname, int type, String serialNo, String realName,
			PhoneNumber phoneNumber, int reportInterval, int alertingEventsMask, boolean isWithLocationInfo,
			int batteryLevelThreshold, int alertingWays, String timeZone, ActivePeriod activePeriod, String extra,
			String registrationTime, String expireTime, String product, boolean isSettingOutOfSync, int status,
			String ownerUserName, String ownerRealName, String ownerNickname) {
		super();
		this.tid = tid;
		this.nickname = nickname;
		this.type = type;
		this.serialNo = serialNo;
		this.realName = realName;
		this.phoneNumber = phoneNumber;
		this.reportInterval = reportInterval;
		this.alertingEventsMask = alertingEventsMask;
		// The parameter name differs from the field name, and a caller passing arguments by
		// position must put this boolean ninth, right after alertingEventsMask.
		this.withLocationInfo = isWithLocationInfo;
		this.batteryLevelThreshold = batteryLevelThreshold;
		this.alertingWays = alertingWays;
		this.timeZone = timeZone;
		this.activePeriod = activePeriod;
		this.extra = extra;
		this.registrationTime = registrationTime;
		this.expireTime = expireTime;
		this.product = product;
		// status and isSettingOutOfSync are assigned in the reverse of their parameter order,
		// which has no effect because each assignment is a plain field store.
		this.status = status;
		this.isSettingOutOfSync = isSettingOutOfSync;
		this.ownerUserName = ownerUserName;
		this.ownerRealName = ownerRealName;
		this.ownerNickname = ownerNickname;

	}



}
