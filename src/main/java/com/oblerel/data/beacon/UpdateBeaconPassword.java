/*
 * Package-private imei, address, password and newPassword strings.
 */
package com.oblerel.data.beacon;

public class UpdateBeaconPassword {
	String imei;
	String address;
	String password;
	String newPassword;
}
