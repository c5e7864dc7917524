/*
 * Tracking mode setting made of an int mode and CustomizedData. Constants 0 to 9 name the mode
 * values, among them five distance-only modes from 100M to 5000M, a send-on-warning mode and
 * CUSTOMIZED.
 */
package com.oblerel.data.tracker;

public class TrackingMode {
	public static final int INTENSIVE = 0;
	public static final int HIGHLY = 1;
	public static final int REGULAR = 2;
	public static final int DISTANCE_ONLY_100M = 3;
	public static final int DISTANCE_ONLY_250M = 4;
	public static final int DISTANCE_ONLY_500M = 5;
	public static final int DISTANCE_ONLY_1000M = 6;
	public static final int DISTANCE_ONLY_5000M = 7;
	public static final int SEND_DATA_WHEN_WARNING = 8;
	public static final int CUSTOMIZED = 9;
	
	public int mode;
	public CustomizedData data;
}
