/*
 * Request with a tracker id and whether an invitation is accepted, both set at construction and
 * changeable through setters.
 */
package com.oblerel.data.tracker;

public class UpdateInvitationStatus {
	
	int tid;
	boolean isAccepted;
	
	public UpdateInvitationStatus(int tid, boolean isAccepted) {
		super();
		this.tid = tid;
		this.isAccepted = isAccepted;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public void setAccepted(boolean isAccepted) {
		this.isAccepted = isAccepted;
	}
	
}
