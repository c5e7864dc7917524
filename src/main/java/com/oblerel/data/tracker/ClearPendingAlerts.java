/*
 * Carries a tid and an aid range from minAid to maxAid. The no-argument constructor leaves all
 * three at 0 until setTid and setMinAidMaxAid assign them, and setMinAidMaxAid sets both bounds
 * together.
 */
package com.oblerel.data.tracker;

public class ClearPendingAlerts {
	public int tid;
	int minAid;
	int maxAid;

	public ClearPendingAlerts() {

	}

	public ClearPendingAlerts(int tid, int minAid, int maxAid) {
		this.tid = tid;
		this.minAid = minAid;
		this.maxAid = maxAid;
	}

	public void setMinAidMaxAid(int minAid, int maxAid) {
		this.minAid = minAid;
		this.maxAid = maxAid;
	}
	
	public void setTid(int id) {
		tid = id;
		
	}
	
	public int getMaxAid() {
		return maxAid;
	}
	
	public int getMinAid() {
		return minAid;
	}

}
