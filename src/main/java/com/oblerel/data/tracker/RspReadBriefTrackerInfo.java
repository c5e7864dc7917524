/*
 * Response listing brief tracker records along with the inherited result code.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class RspReadBriefTrackerInfo extends RspResult{
	
	public ArrayList<BriefTrackerInfo> ti;
}
