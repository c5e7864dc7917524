/*
 * Wrapper for a detailed tracker record. It does not extend RspResult, so it carries no result
 * code.
 */
package com.oblerel.data.tracker;

public class RspDetailedTrackerInfo{
	public DetailedTrackerInfo ti;
}
