/*
 * Request for inviting summaries, with a latest-only flag and an inviting status that its setter
 * can change after construction.
 */
package com.oblerel.data.tracker;

public class ReadInvitingSummaries {
	boolean isLatestOnly;
	int invitingStatus;
	
	public ReadInvitingSummaries(boolean isLatestOnly, int invitingStatus) {
		super();
		this.isLatestOnly = isLatestOnly;
		this.invitingStatus = invitingStatus;
	}

	public void setInvitingStatus(int invitingStatus) {
		this.invitingStatus = invitingStatus;
	}
}
