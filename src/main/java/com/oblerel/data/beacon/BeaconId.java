/*
 * Pairs an id string with a password, and only the constructor sets them.
 */
package com.oblerel.data.beacon;

/**
 * ReadBeaconInfo 使用此实体
 */
public class BeaconId {
	String password;
	String id;

	public BeaconId(String id, String password) {
		this.password = password;
		this.id = id;
	}
}
