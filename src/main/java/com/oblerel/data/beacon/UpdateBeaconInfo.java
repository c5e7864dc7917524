/*
 * Holds a public list of BeaconInfo entries that starts empty rather than null.
 */
package com.oblerel.data.beacon;

import java.util.ArrayList;

public class UpdateBeaconInfo {
public ArrayList<BeaconInfo> beaconInfo = new ArrayList<BeaconInfo>();
}
