/*
 * Part of the stand-in tracker web service (see TrackerService): the trackers' geofences (seed
 * table "fences").
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonArray;

class GeofenceApi {

	static void register(TrackerService service) {
	}

	/** The geofence alerting data of a report at this position. */
	static JsonArray alertingData(Store store, int tid, double latitude, double longitude) {
		return new JsonArray();
	}
}
