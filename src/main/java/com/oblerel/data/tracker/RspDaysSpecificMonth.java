/*
 * Response with integer lists of days that have locations and days that have alerts, read only
 * through getters.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class RspDaysSpecificMonth extends RspResult {
	
	ArrayList<Integer> locDays;
	ArrayList<Integer> alertDays;
	
	public ArrayList<Integer> getLocDays() {
		return locDays;
	}

	public ArrayList<Integer> getAlertDays() {
		return alertDays;
	}
}
