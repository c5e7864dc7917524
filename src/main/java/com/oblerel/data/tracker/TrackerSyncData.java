/*
 * Tracker summary with id, type, tracker nickname, owner id and nickname, state and events, all
 * package-private.
 */
package com.oblerel.data.tracker;

public class TrackerSyncData {
	
    int tid;
    int type;
    String trackerNickname;
    int ownerUid;
    String ownerNickname;
    int state;
    int events;
    
}
