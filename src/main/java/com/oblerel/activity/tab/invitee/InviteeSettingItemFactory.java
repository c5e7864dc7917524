package com.oblerel.activity.tab.invitee;

import com.oblerel.data.tracker.MemberInviteePrivilege;
import com.oblerel.data.tracker.SmsInviteePrivilege;

import java.util.ArrayList;

public class InviteeSettingItemFactory {

	/**
	 * Declaration order fixes each constant's ordinal(), so reordering changes any value taken
	 * from ordinal().
	 */
	enum InviteeSettingItemTag
	{
		INVITEE_PRIVILEGE,
		INVITEE_WARNING_OPT_SOS,
		INVITEE_WARNING_OPT_POWER_OFF,
		INVITEE_WARNING_OPT_LOW_BATTEY,
		INVITEE_WARNING_OPT_GEOFENCE,
		INVITEE_WARNING_OPT_G_SENSOR,
		INVITEE_WARNING_OPT_LIGHT_SENSOR,
		// Alerting way
		INVITEE_ALERT_WAY_EMAIL,
		INVITEE_ALERT_WAY_SMS,
		// NULL item
		TAG_NONE
	}
	
	/**
	 * The three groups the settings rows fall into: privilege, warning options and alerting way.
	 */
	public enum InviteeSettingItemSection
	{
		// Invitee privilege
		INVITEE_PRIVILEGE,
		// The warning option for invitee
		INVITEE_WARNING_OPT,
		// Alerting way
		INVITEE_ALERTING_WAY
	}
	
	
	//-------------------------------------------------------------------------------------------
	//
	// get member Invitee setting item list
	//
	public static final ArrayList<InviteeSettingItem> getMemInviteeSettingItemList(MemberInviteePrivilege memberInviteePrivilege)
	{
		
		return null;
	}
	
	//-------------------------------------------------------------------------------------------
	//
	// get SMS Invitee setting item list
	//
	public static final ArrayList<InviteeSettingItem> getSmsInviteeSettingItemList(SmsInviteePrivilege smsInviteePrivilege)
	{
		
		return null;
	}
}
