/*
 * Package-private tid and rid, each assigned only through its own setter.
 */
package com.oblerel.data.tracker;

public class DeleteTrackerRange {
	int tid;
	int rid;
	public void setTid(int tid) {
		this.tid = tid;
	}
	
	public void setRid(int rid) {
		this.rid = rid;
	}
}
