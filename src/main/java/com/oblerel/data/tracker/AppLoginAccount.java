/*
 * Carries a user name, password, an int device value and a version, each set through its own
 * setter; it has no getters.
 */
package com.oblerel.data.tracker;

public class AppLoginAccount {
	String userName;
	String password;
	int device;
	String version;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDevice(int device) {
		this.device = device;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
