/*
 * Public tid, tracker nickname and noAlerts, with a getter for tid only.
 */
package com.oblerel.data.tracker;

public class AlertSummary {
	public int tid;
	public String trackerNickname;
	public int noAlerts;

	public int getTid() {
		return tid;
	}
}
