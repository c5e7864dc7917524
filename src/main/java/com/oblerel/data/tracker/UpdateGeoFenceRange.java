/*
 * Request pairing one geofence range with the tracker id it applies to.
 */
package com.oblerel.data.tracker;

public class UpdateGeoFenceRange {
	
	public GeoFenceRange range;
	public int tid;
}
