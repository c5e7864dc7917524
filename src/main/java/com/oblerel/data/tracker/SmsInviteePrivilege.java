/*
 * Holds a tracker id plus an invitee's phone number, real name, email, alerting events mask and
 * alerting ways. The tracker id can only be written, through setTid; each of the other fields has
 * a getter and a setter.
 */
package com.oblerel.data.tracker;

public class SmsInviteePrivilege {
	int tid;
	PhoneNumber phoneNumber;
	String realName;
	String email;
	/**
	 * Stored and returned as a plain int, like alertingWays below.
	 */
	int alertingEventsMask;
	int alertingWays;

	public void setTid(int tid) {
		this.tid = tid;
	}

	public PhoneNumber getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(PhoneNumber phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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
}
