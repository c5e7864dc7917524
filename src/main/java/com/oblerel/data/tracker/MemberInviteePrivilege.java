/*
 * Holds one invitee's user id, user name, nickname, status, alerting events mask, alerting ways
 * and a location flag. Nickname and status have only getters, so no method changes them; the other
 * fields have a getter and a setter each.
 */
package com.oblerel.data.tracker;

public class MemberInviteePrivilege {
	int uid;
	String userName;
	String nickname;
	int status;
	/**
	 * Kept as a plain int and returned unchanged; the class does no bit work on it.
	 */
	int alertingEventsMask;
	int alertingWays;
	boolean withLocationInfo;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickname() {
		return nickname;
	}

	public int getStatus() {
		return status;
	}

	public int getAlertingEventsMask() {
		return alertingEventsMask;
	}

	public void setAlertingEventsMask(int alertingEventsMask) {
		this.alertingEventsMask = alertingEventsMask;
	}

	public int getAlertingWays() {
		return alertingWays;
	}

	public void setAlertingWays(int alertingWays) {
		this.alertingWays = alertingWays;
	}

	public boolean isWithLocationInfo() {
		return withLocationInfo;
	}

	public void setWithLocationInfo(boolean withLocationInfo) {
		this.withLocationInfo = withLocationInfo;
	}
}
