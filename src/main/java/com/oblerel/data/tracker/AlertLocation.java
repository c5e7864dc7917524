/*
 * Pairs an aid with a LocationData, and the constructor sets both.
 */
package com.oblerel.data.tracker;

public class AlertLocation {
	public int aid;
	public LocationData location;

	public AlertLocation(int aid, LocationData location) {
		super();
		this.aid = aid;
		this.location = location;
	}
}
