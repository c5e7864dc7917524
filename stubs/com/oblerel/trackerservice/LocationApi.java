/*
 * Part of the stand-in tracker web service (see TrackerService): the location reports that the
 * trackers sent (seed table "locations"), as the app reads them.
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class LocationApi {

	static void register(TrackerService service) {
		service.route("POST /read?ca=tracker&sb=device&tg=location", LocationApi::readLatest);
	}

	/** The tracker's reports, newest first. */
	static List<JsonObject> reports(Store store, int tid) {
		List<JsonObject> reports = new ArrayList<JsonObject>();
		for (JsonObject row : store.table("locations")) {
			if (row.get("tid").getAsInt() == tid) {
				reports.add(row);
			}
		}
		reports.sort(Comparator.comparing((JsonObject row) -> row.get("eventTime").getAsString())
				.thenComparing(row -> row.get("lid").getAsLong()).reversed());
		return reports;
	}

	/** A report as the app's LocationData, with the geofence data worked out for its position. */
	static JsonObject locationData(Store store, JsonObject row) {
		JsonObject data = Store.pick(row, "lid", "fromSource", "latitude", "longitude", "eventTime", "direction",
				"speed", "altitude", "accuracy", "runningStatus", "hasAlertingEvents", "batteryLevel",
				"timeZoneOffset");
		data.add("geoAlertingDatas", GeofenceApi.alertingData(store, row.get("tid").getAsInt(),
				row.get("latitude").getAsDouble(), row.get("longitude").getAsDouble()));
		return data;
	}

	/** The slice [offset, offset + count) of a list. */
	static <T> List<T> page(List<T> rows, int offset, int count) {
		int from = Math.min(Math.max(offset, 0), rows.size());
		return rows.subList(from, Math.min(rows.size(), from + Math.max(count, 0)));
	}

	static Object readLatest(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int access = call.store.locationAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		return pageReply(call.store, reports(call.store, tid), body);
	}

	/** The reply to a report read: the page the body asks for (offset, maxRecords), as LocationData. */
	static JsonObject pageReply(Store store, List<JsonObject> reports, JsonObject body) {
		int offset = body.has("offset") ? body.get("offset").getAsInt() : 0;
		JsonArray locations = new JsonArray();
		for (JsonObject row : page(reports, offset, body.get("maxRecords").getAsInt())) {
			locations.add(locationData(store, row));
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.addProperty("offset", offset);
		reply.add("locations", locations);
		return reply;
	}
}
