/*
 * Extends RspResult with a bcid that can only be read through getBcid.
 */
package com.oblerel.data.beacon;

import com.oblerel.data.tracker.RspResult;

public class RspCreateBeaconDevice extends RspResult {
	public int getBcid() {
		return bcid;
	}

	int bcid;
}
