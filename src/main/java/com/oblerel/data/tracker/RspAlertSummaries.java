/*
 * Response listing alert summaries along with the inherited result code.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class RspAlertSummaries extends RspResult{
	
	public ArrayList<AlertSummary> list;
}
