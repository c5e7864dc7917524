/*
 * Request naming a tracker type for a brief tracker read.
 */
package com.oblerel.data.tracker;

public class ReadTrackerBrief {

	public int type;

}
