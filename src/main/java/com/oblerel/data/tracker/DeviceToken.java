/*
 * Pairs an integer device value with a token string, and the constructor sets both.
 */
package com.oblerel.data.tracker;

public class DeviceToken {
	int device;
	String token;

	public DeviceToken(int device, String token) {
		this.device = device;
		this.token = token;
	}
}
