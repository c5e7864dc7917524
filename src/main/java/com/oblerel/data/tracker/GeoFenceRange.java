/*
 * Fence with a rid, enabled flag, name, type (constants 0 and 1 are defined), radius and CGeoPoint
 * list. The constructor stores the caller's list reference itself, so later edits to that list
 * show up here.
 */
package com.oblerel.data.tracker;

import java.util.ArrayList;

public class GeoFenceRange {
	public static final int RANGE_RETANGLE = 0;
	public static final int RANGE_CIRCLE = 1;

	public long rid;
	public boolean isEnabled;
	public String name;
	public int type;

	public int radius;
	public ArrayList<CGeoPoint> points;

	public GeoFenceRange(long rid, boolean isEnabled, String name, int type, int radius, ArrayList<CGeoPoint> points) {
		this.rid = rid;
		this.isEnabled = isEnabled;
		this.name = name;
		this.type = type;
		this.radius = radius;
		this.points = points;
	}
}
