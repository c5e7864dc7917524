/*
 * Holds a beacon's bcid and type, but only type has a getter and setter.
 */
package com.oblerel.data.beacon;

/**
 * 
 * UpdateBeaconDetail 类会使用到
 */
public class BeaconDetail {
	int bcid;
	int type;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	

}
