/*
 * Holds a package-private userName that can be set here but not read.
 */
package com.oblerel.data.tracker;

public class CheckValidAccount {
	String userName;

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
