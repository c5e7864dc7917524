/*
 * Paged request for a tracker's latest alerts, with a tracker id, offset and maximum count. The
 * no-argument constructor leaves all three at 0.
 */
package com.oblerel.data.tracker;

public class ReadLatestAlerts {

	public int tid;
	public int offset;
	public int maxAlerts;

	public ReadLatestAlerts() {
	    
	}
	
	public ReadLatestAlerts(int tid, int offset, int maxAlerts) {
		this.tid = tid;
		this.offset = offset;
		this.maxAlerts = maxAlerts;
	}
	
}
