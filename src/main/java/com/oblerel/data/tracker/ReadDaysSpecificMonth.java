/*
 * Request holding a tracker id and a date string, both set only by the constructor.
 */
package com.oblerel.data.tracker;

public class ReadDaysSpecificMonth {

	int tid;
	String date;

	public ReadDaysSpecificMonth(int tid, String date) {
		this.tid = tid;
		this.date = date;
	}
	
	
}
