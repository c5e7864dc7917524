/*
 * Public reportInterval and distance integers, both starting at 0.
 */
package com.oblerel.data.tracker;

public class CustomizedData {
	public int reportInterval = 0;
	public int distance = 0;
}
