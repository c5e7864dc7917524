/*
 * Part of the stand-in tracker web service (see TrackerService): the trackers' geofences (seed
 * table "fences": tid, rid, alertType, name, type 0 rectangle / 1 circle / 2 polygon, radius in
 * metres, points {longitude, latitude}, activePeriod). The owner reads, writes and deletes them;
 * location reports carry each alerting fence's inside/outside state.
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class GeofenceApi {

	/** The app's spinner has five slots, rid 0 to 4 (GeoFenceSelectAdapter). */
	static final int SLOT_COUNT = 5;

	private static final double EARTH_RADIUS_M = 6371000;

	/** The fields of a range: each one required on update, stored and returned by a read. */
	private static final String[] RANGE_FIELDS = { "rid", "alertType", "name", "type", "radius", "points", "activePeriod" };

	static void register(TrackerService service) {
		service.route("POST /read?ca=tracker&sb=device&tg=geofence", GeofenceApi::read);
		service.route("POST /update?ca=tracker&sb=device&tg=geofence", GeofenceApi::update);
		service.route("POST /delete?ca=tracker&sb=device&tg=geofence", GeofenceApi::delete);
	}

	/** The tracker's fences, by rid. */
	static List<JsonObject> fences(Store store, int tid) {
		List<JsonObject> fences = new ArrayList<JsonObject>();
		for (JsonObject row : store.table("fences")) {
			if (row.get("tid").getAsInt() == tid) {
				fences.add(row);
			}
		}
		fences.sort(Comparator.comparing(row -> row.get("rid").getAsInt()));
		return fences;
	}

	/**
	 * The geofence alerting data of a report at this position: for each fence of the tracker that
	 * alerts (alertType not 0) and reports (activePeriod enabled), whether the position is inside.
	 */
	static JsonArray alertingData(Store store, int tid, double latitude, double longitude) {
		JsonArray data = new JsonArray();
		for (JsonObject fence : fences(store, tid)) {
			if (fence.get("alertType").getAsInt() == 0
					|| !fence.getAsJsonObject("activePeriod").get("isEnabled").getAsBoolean()) {
				continue;
			}
			JsonObject element = new JsonObject();
			element.addProperty("isInOfRange", contains(fence, latitude, longitude));
			element.addProperty("rangeName", fence.get("name").getAsString());
			data.add(element);
		}
		return data;
	}

	/** Rectangle from two opposite corners, circle by centre and radius, polygon by ray casting. */
	static boolean contains(JsonObject fence, double latitude, double longitude) {
		JsonArray points = fence.getAsJsonArray("points");
		switch (fence.get("type").getAsInt()) {
		case 0:
			double lat0 = lat(points.get(0)), lat1 = lat(points.get(1));
			double lng0 = lng(points.get(0)), lng1 = lng(points.get(1));
			return Math.min(lat0, lat1) <= latitude && latitude <= Math.max(lat0, lat1)
					&& Math.min(lng0, lng1) <= longitude && longitude <= Math.max(lng0, lng1);
		case 1:
			return distance(lat(points.get(0)), lng(points.get(0)), latitude, longitude)
					<= fence.get("radius").getAsDouble();
		case 2:
			boolean inside = false;
			for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
				double latI = lat(points.get(i)), lngI = lng(points.get(i));
				double latJ = lat(points.get(j)), lngJ = lng(points.get(j));
				if ((latI > latitude) != (latJ > latitude)
						&& longitude < (lngJ - lngI) * (latitude - latI) / (latJ - latI) + lngI) {
					inside = !inside;
				}
			}
			return inside;
		default:
			return false;
		}
	}

	private static double lat(JsonElement point) {
		return point.getAsJsonObject().get("latitude").getAsDouble();
	}

	private static double lng(JsonElement point) {
		return point.getAsJsonObject().get("longitude").getAsDouble();
	}

	/** Great-circle distance in metres (haversine). */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
	}


	private static JsonObject find(Store store, int tid, int rid) {
		return store.find("fences", "tid", tid, "rid", rid);
	}

	static Object read(Call call) {
		int tid = call.json().get("tid").getAsInt();
		int access = call.store.ownerAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		JsonArray ranges = new JsonArray();
		for (JsonObject fence : fences(call.store, tid)) {
			ranges.add(Store.pick(fence, RANGE_FIELDS));
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.addProperty("isSettingOutOfSync", false);
		reply.add("ranges", ranges);
		return reply;
	}

	/** Inserts the range, or replaces the tracker's range of the same rid. */
	static Object update(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int access = call.store.ownerAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		JsonObject range = body.getAsJsonObject("range");
		if (range == null || !wellFormed(range)) {
			return Store.code(Store.ERROR_WRONG_FORMAT);
		}
		JsonObject fence = Store.pick(range, RANGE_FIELDS);
		fence.addProperty("tid", tid);
		JsonObject old = find(call.store, tid, range.get("rid").getAsInt());
		if (old != null) {
			call.store.table("fences").remove(old);
		}
		call.store.table("fences").add(fence);
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** A slot the app has, a known type with its points, and the fields every read returns. */
	private static boolean wellFormed(JsonObject range) {
		for (String field : RANGE_FIELDS) {
			if (!range.has(field) || range.get(field).isJsonNull()) {
				return false;
			}
		}
		int rid = range.get("rid").getAsInt();
		int type = range.get("type").getAsInt();
		int points = range.getAsJsonArray("points").size();
		return rid >= 0 && rid < SLOT_COUNT
				&& (type == 0 && points == 2
						|| type == 1 && points == 1 && range.get("radius").getAsInt() > 0
						|| type == 2 && points >= 3);
	}

	static Object delete(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int access = call.store.ownerAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		JsonObject fence = find(call.store, tid, body.get("rid").getAsInt());
		if (fence != null) {
			call.store.table("fences").remove(fence);
		}
		return Store.code(Store.SUCCESS_GENERAL);
	}
}
