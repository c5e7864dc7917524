/*
 * Pairs a user name with an email, both set only through setters.
 */
package com.oblerel.data.tracker;

public class AuthenticateAgain {
	String userName;
	String email;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
