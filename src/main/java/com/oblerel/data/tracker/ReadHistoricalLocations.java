/*
 * Paged request for a tracker's historical locations on a date, with an offset and a maximum
 * record count.
 */
package com.oblerel.data.tracker;

public class ReadHistoricalLocations {

	public int tid;
	public int offset;
	public String date;
	public int maxRecords;

	/**
	 * Leaves every field at its default, with tid, offset and maxRecords at 0 and date null, until
	 * the caller sets them.
	 */
	public ReadHistoricalLocations() {
	    
	}
	
	public ReadHistoricalLocations(int tid, int offset, String date, int maxRecords) {
		this.tid = tid;
		this.offset = offset;
		this.date = date;
		this.maxRecords = maxRecords;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getDate() {
		return date;
	}

	public int getOffset() {
		return offset;
	}
	
}
