/*
 * Response listing geofence ranges along with the inherited result code.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class RspGeoFenceRanges extends RspResult{
	
	public ArrayList<GeoFenceRange> ranges;
}
