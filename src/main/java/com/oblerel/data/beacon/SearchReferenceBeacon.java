/*
 * Public pair of an id string and a nickname.
 */
package com.oblerel.data.beacon;

public class SearchReferenceBeacon {
	public String id;
	public String nickname;
}
