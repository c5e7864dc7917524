/*
 * Request holding a tracker id, fixed at construction, for unread alerts.
 */
package com.oblerel.data.tracker;

public class ReadUnReadAlert {
	
	int tid;

	public ReadUnReadAlert(int tid) {
		this.tid = tid;
	}
}
