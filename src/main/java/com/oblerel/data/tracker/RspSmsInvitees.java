/*
 * Response listing SMS invitee privileges along with the result code.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class RspSmsInvitees extends RspResult {
	
	public ArrayList<SmsInviteePrivilege> invitees;
}
