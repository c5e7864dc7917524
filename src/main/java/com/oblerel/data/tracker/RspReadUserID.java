/*
 * Response carrying a user id, read through getUid, along with the result code.
 */
package com.oblerel.data.tracker;

public class RspReadUserID extends RspResult {
	int uid;

	public int getUid() {
		return uid;
	}
	
}
