/*
 * Package-private tracker and owner fields with state, events and type integers.
 */
package com.oblerel.data.push;

public class TrackerSyncData {
	int tid;
	String trackerNickname;
	int ownerUid;
	String ownerNickname;
	int state;
	int events;
	int type;
}
