/*
 * Response listing alert locations along with the inherited result code.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class RspLatestAlerts extends RspResult {
	
	public ArrayList<AlertLocation> locations;
}
