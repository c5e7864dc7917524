/*
 * Request pairing one geofence range with the tracker id it applies to.
 */
package com.oblerel.data.tracker;

public class NewUpdateGeoFenceRange {
	
	public NewGeoFenceRange range;
	public int tid;
}
