/*
 * A tid with a private invitee list that starts empty; callers fill it by adding to the list that
 * getInvitees returns.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class CreateMemberInvitees {
	int tid;
	private ArrayList<MemberInviteePrivilege> invitees = new ArrayList<MemberInviteePrivilege>();
	public void setTid(int tid) {
		this.tid = tid;
	}
	
	public ArrayList<MemberInviteePrivilege> getInvitees() {
		return invitees;
	}
	
}
