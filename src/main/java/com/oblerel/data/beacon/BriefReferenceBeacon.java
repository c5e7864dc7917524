/*
 * Public record of bcid, nickname, MAC address, coordinates and id.
 */
package com.oblerel.data.beacon;

public class BriefReferenceBeacon {
	public int bcid;
	public String nickname;
	public String macAddress;
	public double latitude;
	public double longitude;
	public String id;
}
