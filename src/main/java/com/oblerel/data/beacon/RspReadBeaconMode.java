/*
 * Extends RspResult with a public BeaconModeInfo list and a package-private isSettingOutOfSync
 * flag.
 */
package com.oblerel.data.beacon;

import com.oblerel.data.tracker.RspResult;

import java.util.ArrayList;

public class RspReadBeaconMode extends RspResult {
	public ArrayList<BeaconModeInfo> bi;
	boolean isSettingOutOfSync;

}
