/*
 * Read-only pair of an isInOfRange flag and a range name.
 */
package com.oblerel.data.tracker;

public class GeoFenceAlertingData {
	boolean isInOfRange;
	String rangeName;
	
	public boolean getIsInOfRange() {
		return isInOfRange;
	}
	
	public String getRangeName() {
		return rangeName;
	}
}
