/*
 * Geofence range record with an id, alert type, shape type, radius, point list and active period,
 * filled only through its constructor and read through getters.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class NewGeoFenceRange {
	
	public int rid;
	public int alertType;
	public String name;
	public int type;
	public int radius;
	public ArrayList<CGeoPoint> points;
	public ActivePeriod activePeriod;
	
	/**
	 * Stores every argument as given, without copying or checking. The points list is therefore
	 * shared with the caller, and later changes to it show through getPoints.
	 */
	public NewGeoFenceRange(int rid, int alertType, String name, int type, int radius, ArrayList<CGeoPoint> points, ActivePeriod activePeriod) {
		super();
		this.rid = rid;
		this.alertType = alertType;
		this.name = name;
		this.type = type;
		this.radius = radius;
		this.points = points;
		this.activePeriod = activePeriod;
	}

	public int getRid() {
		return rid;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getRadius() {
		return radius;
	}

	public ArrayList<CGeoPoint> getPoints() {
		return points;
	}

	public ActivePeriod getActivePeriod() {
		return activePeriod;
	}
	
	public int getAlertType() {
	    return alertType;
	}
}
