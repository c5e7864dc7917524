/*
 * Response listing inviting summaries along with the inherited result code.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class RspInvitingSummaries extends RspResult {
	
	public ArrayList<InvitingSummary> list;
}
