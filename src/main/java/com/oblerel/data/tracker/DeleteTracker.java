/*
 * Carries a single public tid that the constructor sets.
 */
package com.oblerel.data.tracker;

public class DeleteTracker {
	public int tid;

	public DeleteTracker(int tid) {
		this.tid = tid;
	}
}
