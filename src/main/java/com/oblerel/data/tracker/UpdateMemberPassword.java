/*
 * Holds an old and a new password, fixed at construction, with no getters.
 */
package com.oblerel.data.tracker;

public class UpdateMemberPassword {
	String oldPassword;
	String newPassword;

	public UpdateMemberPassword(String oldPassword, String newPassword) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}
}
