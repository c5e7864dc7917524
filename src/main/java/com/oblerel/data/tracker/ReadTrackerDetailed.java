/*
 * Request holding a tracker id, fixed at construction, for a detailed tracker read.
 */
package com.oblerel.data.tracker;

public class ReadTrackerDetailed {
	int tid;

	public ReadTrackerDetailed(int tid) {
		this.tid = tid;
	}
	
}
