/*
 * Like CreateMemberInvitees but holds SmsInviteePrivilege entries, and here the invitees list is
 * also public.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class CreateSmsInvitees {
	int tid;
	public void setTid(int tid) {
		this.tid = tid;
	}

	public ArrayList<SmsInviteePrivilege> invitees = new ArrayList<SmsInviteePrivilege>();

	public ArrayList<SmsInviteePrivilege> getInvitees() {
		return invitees;
	}
}
