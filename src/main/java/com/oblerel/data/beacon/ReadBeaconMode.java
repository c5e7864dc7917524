/*
 * Public pair of a tid and a bcid.
 */
package com.oblerel.data.beacon;

public class ReadBeaconMode {
	public int tid;
	public int bcid;
}
