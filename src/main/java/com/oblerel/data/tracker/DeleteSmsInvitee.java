/*
 * A tid and a PhoneNumber set by the constructor, each of which can be replaced later through its
 * own setter.
 */
package com.oblerel.data.tracker;

public class DeleteSmsInvitee {
	int tid;
	PhoneNumber phoneNumber;
	public DeleteSmsInvitee(int tid, PhoneNumber phoneNumber) {
		super();
		this.tid = tid;
		this.phoneNumber = phoneNumber;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public void setPhoneNumber(PhoneNumber p) {
		this.phoneNumber = p;
	}
}
