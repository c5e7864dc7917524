/*
 * Response listing member invitee privileges along with the inherited result code.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class RspMemberInvitees extends RspResult{
	
	public ArrayList<MemberInviteePrivilege> invitees;
}
