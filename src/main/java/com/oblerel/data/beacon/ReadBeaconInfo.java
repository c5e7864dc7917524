/*
 * Holds a package-private list of BeaconId entries, which is null until assigned.
 */
package com.oblerel.data.beacon;

import java.util.ArrayList;

public class ReadBeaconInfo {
	ArrayList<BeaconId> bs;
}
