/*
 * Wraps a single package-private bcid that only the constructor sets.
 */
package com.oblerel.data.beacon;

public class BeaconList {
	int bcid;
	public BeaconList(int bid) {
		bcid = bid;
	}
}
