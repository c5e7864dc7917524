/*
 * Public record of a beacon id, an isReg flag and a MAC address.
 */
package com.oblerel.data.beacon;

public class BeaconModelInfo {
	public String id;
	public boolean isReg;
	public String macAddress;
}
