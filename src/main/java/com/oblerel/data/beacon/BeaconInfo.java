/*
 * Public mutable record of a beacon's bcid, nickname, longitude and latitude.
 */
package com.oblerel.data.beacon;

/**
 * UpdateBeaconInfo 的子实体
 */
public class BeaconInfo {
	public int bcid;
	public String nickname;
	public double longitude;
	public double latitude;
}
