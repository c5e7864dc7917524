/*
 * Response with a latest event time and integer lists of days that have locations or alerts.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class RspDaysLatestMonth extends RspResult{
	
	String latestEventTime;
	ArrayList<Integer> locDays;
	ArrayList<Integer> alertDays;
}
