/*
 * Extends RspResult with a public list of BriefReferenceBeacon entries named bri.
 */
package com.oblerel.data.beacon;

import com.oblerel.data.tracker.RspResult;

import java.util.ArrayList;

public class RspReferenceBeacon extends RspResult {
	public ArrayList<BriefReferenceBeacon> bri;
}
