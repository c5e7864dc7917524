/*
 * Fixes a tracker id and a user id at construction; nothing changes them afterwards.
 */
package com.oblerel.data.tracker;

public class DeleteMemInvitee {
	int tid;
	int uid;

	public DeleteMemInvitee(int tid, int uid) {
		this.tid = tid;
		this.uid = uid;
	}
}
