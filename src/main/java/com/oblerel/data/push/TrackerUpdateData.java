/*
 * Package-private tid, nickname, noAlerts and type.
 */
package com.oblerel.data.push;

public class TrackerUpdateData {
	int tid;
	String nickname;
	int noAlerts;
	int type;
}
