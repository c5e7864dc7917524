/*
 * Public tid with a list of integer beacon ids, which is null until assigned.
 */
package com.oblerel.data.beacon;

import java.util.ArrayList;

public class UnbindBeaconDevice {
	public int tid;
	public ArrayList<Integer> beaconList;
}
