/*
 * Response with a page of historical locations, an offset and the result code.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class RspHistoricalLocations extends RspResult {
	
	public int offset;
	public ArrayList<LocationData> locations;
}
