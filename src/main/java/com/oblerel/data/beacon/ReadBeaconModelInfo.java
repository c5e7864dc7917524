/*
 * Holds a public list of BeaconId entries, which is null until assigned.
 */
package com.oblerel.data.beacon;

import java.util.ArrayList;

public class ReadBeaconModelInfo {
	public ArrayList<BeaconId> ids;
}
