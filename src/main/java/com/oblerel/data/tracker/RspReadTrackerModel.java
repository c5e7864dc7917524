/*
 * Response with a tracker's product name and its customer, area and sub-area numbers.
 */
package com.oblerel.data.tracker;

public class RspReadTrackerModel extends RspResult{
	
	public String product;
	public int customer;
	public int area;
	public int subArea;
}
