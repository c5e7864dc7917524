/*
 * Holds one row of the invitee list, either a section header or an invitee with its type, display
 * text and status, plus its index in the matching response list, which the owning screen shifts
 * after deletions.
 */
package com.oblerel.activity.tab.invitee;

public class InviteeItem {
	int invteeType;//0: member ; 1: sms
	String item,content;
	int status;
	boolean isHeader;
	/**
	 * Index into the matching response's invitees; header rows use -1.
	 */
	int originalPosition;
	public InviteeItem(int invteeType, String item, String content, int status,int originalPosIdx) {
		super();
		this.invteeType = invteeType;
		this.item = item;
		this.content = content;
		this.status = status;
		this.originalPosition = originalPosIdx;
	}
	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}
	public String getItem() {
		return item;
	}
	public String getContent() {
		return content;
	}
	public int getStatus() {
		return status;
	}
	public int getInvteeType() {
		return invteeType;
	}
	public boolean isHeader() {
		return isHeader;
	}
	public int getOriginalPosition() {
		return originalPosition;
	}
	public void setOriginalPosition(int originalPosition) {
		this.originalPosition = originalPosition;
	}
	
	
}
