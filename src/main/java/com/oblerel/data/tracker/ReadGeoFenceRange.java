/*
 * Request holding a tracker id for reading its geofence ranges.
 */
package com.oblerel.data.tracker;

public class ReadGeoFenceRange {
	int tid;

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getTid() {
		return tid;
	}
}
