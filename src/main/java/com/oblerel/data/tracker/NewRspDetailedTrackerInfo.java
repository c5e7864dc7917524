/*
 * Response carrying one detailed tracker record along with the result code inherited from
 * RspResult.
 */
package com.oblerel.data.tracker;

public class NewRspDetailedTrackerInfo extends RspResult{
	
	public NewDetailedTrackerInfo ti;
}
