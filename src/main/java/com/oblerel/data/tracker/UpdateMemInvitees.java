/*
 * Request with a tracker id and a member invitee list. The constructor creates an empty list so
 * that callers add entries through getInvitees.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class UpdateMemInvitees {
	int tid;
	ArrayList<MemberInviteePrivilege> invitees;

	public UpdateMemInvitees() {
		invitees = new ArrayList<MemberInviteePrivilege>();
	}
	
	public void setTid(int tid) {
		this.tid = tid;
	}

	public ArrayList<MemberInviteePrivilege> getInvitees() {
		return invitees;
	}
}
