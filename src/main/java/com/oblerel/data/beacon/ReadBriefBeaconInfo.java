/*
 * Carries a single public integer type.
 */
package com.oblerel.data.beacon;

public class ReadBriefBeaconInfo {
	public int type;
}
