package com.oblerel.data.beacon;

public class UpdateBeaconDetail {
	/**
	 * beaconDetail is an array rather than a list, and null until assigned from within this package.
	 */
	int tid;
	BeaconDetail[] beaconDetail;
}
