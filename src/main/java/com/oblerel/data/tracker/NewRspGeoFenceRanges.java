/*
 * Response with a list of geofence ranges, a settings-out-of-sync flag and the inherited result
 * code.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class NewRspGeoFenceRanges extends RspResult{
	public boolean isSettingOutOfSync;
	
    public ArrayList<NewGeoFenceRange> ranges;

	public ArrayList<NewGeoFenceRange> getRanges() {
		return ranges;
	}
}
