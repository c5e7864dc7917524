/*
 * Package-private tracker, inviter and invitee nicknames, with an isAccepted flag and a type.
 */
package com.oblerel.data.push;

public class InviteeUpdateData {
	int tid;
	String trackerNickname;
	String inviterNickname;
	String inviteeNickname;
	boolean isAccepted;
	int type;
}
