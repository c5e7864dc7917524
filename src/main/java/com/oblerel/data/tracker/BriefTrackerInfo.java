/*
 * Tracker summary with public isOwn, nickname and tid, plus package-private type, expiry,
 * suspension, time zone, interval and state. Only state has a setter.
 */
package com.oblerel.data.tracker;

public class BriefTrackerInfo {

	public boolean isOwn;
	public String nickname;
	public int tid;
	int type;
	String expireTime;
	boolean isSuspend;
	String timeZone;
	int reportInterval;
	int state;

	public BriefTrackerInfo() {

	}

	public boolean isOwn() {
		return isOwn;
	}

	public int getState() {
		return state;
	}

	public int getTid() {
		return tid;
	}

	public int getType() {
		return type;
	}

	public String getExpireTime() {
		return expireTime;
	}
	
	/**
	 * getIsSuspend and isSuspend both return the same isSuspend field.
	 */
	public boolean getIsSuspend() {
		return isSuspend;
	}
	
	public String getTimeZone() {
		return timeZone;
	}
	
	public boolean isSuspend() {
		return isSuspend;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public void setState(int state) {
		this.state = state;
	}
}
