/*
 * Public record linking a tid to a bcid, with a type and an isRef flag.
 */
package com.oblerel.data.beacon;

public class BindBeaconDevice {
	public int tid;
	public int bcid;
	public int type;
	public boolean isRef;
}
