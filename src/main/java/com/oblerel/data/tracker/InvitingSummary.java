/*
 * Mirrors InvitedSummary with invitee fields in place of inviter ones. Every field except
 * inviteeUserName has a getter, and there are no setters. The no-argument constructor leaves ints
 * at 0 and strings null.
 */
package com.oblerel.data.tracker;

public class InvitingSummary {
	private int tid;
	private String trackerNickname;
	private int invitee;
	private String inviteeUserName;
	private String inviteeRealName;
	private String inviteeNickname;
	private int invitingStatus;

	public InvitingSummary() {
	}

	public int getInvitee() {
		return invitee;
	}

	public String getInviteeNickname() {
		return inviteeNickname;
	}

	public int getTid() {
		return tid;
	}

	public String getInviteeRealName() {
		return inviteeRealName;
	}

	public int getInvitingStatus() {
		return invitingStatus;
	}

	public String getTrackerNickname() {
		return trackerNickname;
	}

}
