/*
 * Paged request for a tracker's latest locations. It is built empty and then filled through
 * setters for the tracker id, offset and record limit.
 */
package com.oblerel.data.tracker;

public class ReadLatestLocations {

	public int tid;
	public int offset;
	public int maxRecords;

	public ReadLatestLocations() {
	    
	}
	
	public void setTid(int tid) {
		this.tid = tid;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}
	
}
