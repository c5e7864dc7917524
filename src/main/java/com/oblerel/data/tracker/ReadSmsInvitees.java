/*
 * Request holding a tracker id for reading its SMS invitees.
 */
package com.oblerel.data.tracker;

public class ReadSmsInvitees {
	int tid;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}
}
