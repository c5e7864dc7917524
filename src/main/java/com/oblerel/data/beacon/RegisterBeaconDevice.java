/*
 * Public nickname, MAC address and password strings, plus coordinates that start at 0.0.
 */
package com.oblerel.data.beacon;

public class RegisterBeaconDevice{
	public String nickname;
	public String macAddress;
	public String password;
	public double longitude = 0.0d;
	public double latitude = 0.0d;
}
