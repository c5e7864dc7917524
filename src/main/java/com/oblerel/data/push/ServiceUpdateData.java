/*
 * Package-private tracker, owner, expireTime string, status and type fields.
 */
package com.oblerel.data.push;

public class ServiceUpdateData {
	int tid;
	String trackerNickname;
	int ownerUid;
	String ownerNickname;
	String expireTime;
	int status;
	int type;
}
