/*
 * Same shape as InviteeUpdateData, but with isPending in place of isAccepted.
 */
package com.oblerel.data.push;

public class InviterUpdateData {
	int tid;
	String trackerNickname;
	String inviterNickname;
	String inviteeNickname;
	boolean isPending;
	int type;
}
