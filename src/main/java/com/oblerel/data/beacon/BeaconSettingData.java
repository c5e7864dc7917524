/*
 * Public pair of a beacon's bcid and an integer type value.
 */
package com.oblerel.data.beacon;

/**
 * UpdateBeaconMode 的子实体
 */
public class BeaconSettingData {
	public int bcid;
	public int type;
}
