/*
 * Package-private tracker, beacon and owner fields with events and type integers, and no
 * constructor or accessors.
 */
package com.oblerel.data.push;

/**
 * PUSH 通知对应的实体类。
 */
public class AdministrationNoticeData {
	int tid;
	String trackerName;
	int bcid;
	String beaconId;
	String serialNo;
	String beaconName;
	int ownerUid;
	String ownerNickname;
	int events;
	int type;

}
