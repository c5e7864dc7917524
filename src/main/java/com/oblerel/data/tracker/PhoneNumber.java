/*
 * Phone number held as a country code and a local number.
 */
package com.oblerel.data.tracker;

public class PhoneNumber {
	public static final String seperator = ":";
	
	public String countryCode;
	public String localNumber;
	
	
	public PhoneNumber(String countryCode, String localNumber) {
		this.countryCode = countryCode;
		this.localNumber = localNumber;
	}

	/**
	 * Joins the two parts with the colon separator, so country code 44 and local number 123 give
	 * 44:123. If either part is null it returns an empty string.
	 */
	@Override
	public String toString() {
	    return countryCode!=null && localNumber!=null ? new StringBuffer().append(countryCode).append(seperator).append(localNumber).toString() : "" ;
	}
	
}
