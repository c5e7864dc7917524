/*
 * Private tracker, inviter and invitingStatus fields with no setters; only tid, trackerNickname,
 * invitingStatus and inviterNickname have getters.
 */
package com.oblerel.data.tracker;

public class InvitedSummary {
	private int tid;
	private String trackerNickname;
	private int inviter;
	private String inviterUserName;
	private String inviterReallName;
	private String inviterNickname;
	private int invitingStatus;

	public InvitedSummary() {
	}

	public String getTrackerNickname() {
		return trackerNickname;
	}

	public int getTid() {
		return tid;
	}

	public int getInvitingStatus() {
		return invitingStatus;
	}

	public String getInviterNickname() {
		return inviterNickname;
	}

}
