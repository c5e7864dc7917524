/*
 * Extends RspResult with a package-private bcid that has no accessor.
 */
package com.oblerel.data.beacon;

import com.oblerel.data.tracker.RspResult;

public class RspRegisterBeaconDevice extends RspResult {
	int bcid;
}
