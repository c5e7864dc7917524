/*
 * Wraps one user name, fixed when built and readable through its getter.
 */
package com.oblerel.data.tracker;

public class ReadUserID {
	String userName;

	public ReadUserID(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
