/*
 * Extends RspResult with package-private imei, nickname, BeaconLocation and maAddress fields.
 */
package com.oblerel.data.beacon;

import com.oblerel.data.tracker.RspResult;

public class RspBeaconInfo extends RspResult{
	String imei;
	String nickname;
	BeaconLocation location;
	String maAddress;
}
