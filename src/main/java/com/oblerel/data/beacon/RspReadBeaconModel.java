/*
 * Extends RspResult with a public list of BeaconModelInfo entries named bs.
 */
package com.oblerel.data.beacon;

import com.oblerel.data.tracker.RspResult;

import java.util.ArrayList;

public class RspReadBeaconModel extends RspResult {
	public ArrayList<BeaconModelInfo> bs;
}
