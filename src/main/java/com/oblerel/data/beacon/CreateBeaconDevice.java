/*
 * Package-private address, password and signature strings, with no constructor or accessors.
 */
package com.oblerel.data.beacon;

public class CreateBeaconDevice {
	String address;
	String password;
	String signature;
}
