/*
 * Describes one beacon by ownership, nickname, type, MAC address, bcid and id, though the
 * constructor fills only three of these fields.
 */
package com.oblerel.data.beacon;

public class BeaconModeInfo {
	public int bcid;
	public boolean isOwn;
	public String nickname;
	public int type;
	public String macAddress;
	public String id;
	/**
	 * bcid, type and id keep their defaults of 0, 0 and null until they are assigned directly, or
	 * through setType in the case of type.
	 */
	public BeaconModeInfo(boolean isOwn, String nickname, String macAddr) {
		this.isOwn = isOwn;
		this.nickname = nickname;
		macAddress = macAddr;
	}
	
	public String getMacAddr() {
		return macAddress;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public boolean isOwn() {
		return isOwn;
	}
	
	public int getBcid() {
		return bcid;
	}
}
