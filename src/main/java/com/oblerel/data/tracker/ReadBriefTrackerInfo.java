/*
 * Request naming a tracker type for reading brief tracker information.
 */
package com.oblerel.data.tracker;

public class ReadBriefTrackerInfo {
	public int type;
}
