/*
 * Response listing invited summaries along with the inherited result code.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class RspInvitedSummaries extends RspResult{
	
	public ArrayList<InvitedSummary> list;
}
