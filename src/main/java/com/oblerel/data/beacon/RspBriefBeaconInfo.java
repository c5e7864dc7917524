/*
 * Extends RspResult with a public list of BriefBeaconInfo entries named bi.
 */
package com.oblerel.data.beacon;

import com.oblerel.data.tracker.RspResult;

import java.util.ArrayList;

public class RspBriefBeaconInfo extends RspResult {
	public ArrayList<BriefBeaconInfo> bi;
}
