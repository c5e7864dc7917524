/*
 * Both fields are fixed at construction; only the email can be read back.
 */
package com.oblerel.data.tracker;

public class UpdateMemberEmail {
	String userName;
	String email;

	public UpdateMemberEmail(String userName, String email) {
		this.userName = userName;
		this.email = email;
	}

	public String getEmail() {
		return email;
	}
}
