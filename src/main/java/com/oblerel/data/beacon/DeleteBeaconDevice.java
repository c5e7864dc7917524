/*
 * Carries a public list of integer beacon ids, which is null until assigned.
 */
package com.oblerel.data.beacon;

import java.util.ArrayList;

public class DeleteBeaconDevice {
	public ArrayList<Integer> beaconList;
}
