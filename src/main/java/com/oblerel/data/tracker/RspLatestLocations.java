/*
 * Response with a page of latest locations, an offset and the result code.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class RspLatestLocations extends RspResult {
	
	public int offset;
	public ArrayList<LocationData> locations;
}
