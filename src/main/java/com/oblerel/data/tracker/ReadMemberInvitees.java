/*
 * Request holding a tracker id for reading its member invitees.
 */
package com.oblerel.data.tracker;

public class ReadMemberInvitees {
	int tid;

	public void setTid(int tid) {
		this.tid = tid;
	}
	
	public int getTid() {
		return tid;
	}
}
