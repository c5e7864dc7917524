/*
 * Request with a tracker id and an SMS invitee list. The constructor creates an empty list so that
 * callers add entries through getInvitees.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class UpdateSmsInvitees {
	int tid;
	ArrayList<SmsInviteePrivilege> invitees;

	public UpdateSmsInvitees() {
		invitees = new ArrayList<SmsInviteePrivilege>();
	}
	
	public void setTid(int tid) {
		this.tid = tid;
	}

	public ArrayList<SmsInviteePrivilege> getInvitees() {
		return invitees;
	}
}
