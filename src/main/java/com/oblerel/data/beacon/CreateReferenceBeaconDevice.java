/*
 * Carries a single public bcid value.
 */
package com.oblerel.data.beacon;

public class CreateReferenceBeaconDevice {
	public int bcid;
}
