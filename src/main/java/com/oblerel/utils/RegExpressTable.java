/*
 * Holds the regular-expression patterns used to check user input. Most of them accept only ASCII
 * letters and digits within a fixed length range, and RE_NAME and RE_REALNAME also accept the
 * empty string.
 */
package com.oblerel.utils;

public class RegExpressTable {
	public static final String RE_NAME = "^[a-zA-Z0-9]{0,20}$";
	public static final String RE_REALNAME = "^[a-zA-Z0-9]{0,20}$";
	public static final String RE_USERNAME = "^[a-zA-Z0-9]{6,20}$";
	public static final String RE_PASSWORD = "^[a-zA-Z0-9]{1,20}$";

	/**
	 * This pattern has no anchors, so it is meant to be searched for a single < or > inside the
	 * text.
	 */
	public static final String RE_SPECAIL_CHAR = "[<>]";
	public static final String RE_BIRTHDAY = "[1-3][0-9][0-9][0-9]-[0-1][0-9]-[0-3][0-9]$";
	public static final String RE_PHONE = "^[0-9]{9,20}$";
	public static final String RE_BEACON_NAME = "^[a-zA-Z0-9]{1,20}$";
	public static final String RE_SERIAL_NO = "^[a-zA-Z0-9]{5,20}$";

	// safe zone create name
	public static final String RE_FENCE_NAME = "^[a-zA-Z0-9]{1,20}$";
}
