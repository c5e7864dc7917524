/*
 * Package-private bcid, name and coordinates, with no constructor or accessors.
 */
package com.oblerel.data.beacon;

public class BeaconLocation {
	int bcid;
	String name;
	double longitude;
	double latitude;
}
