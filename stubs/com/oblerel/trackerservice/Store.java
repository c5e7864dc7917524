/*
 * Part of the stand-in tracker web service (see TrackerService): the in-memory data. Each
 * top-level array of the seed file becomes a table of JSON objects (members, trackers, ...),
 * which the *Api classes read and change.
 */
package com.oblerel.trackerservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {

	static final Gson GSON = new Gson();

	static final int ERROR_GENERAL = -1;
	static final int ERROR_WRONG_FORMAT = -4;
	static final int ERROR_DUPLICATED_ACCOUNT = -5;
	static final int ERROR_AUTHENTICATION = -6;
	static final int ERROR_BIND_DEVICE = -9;
	static final int ERROR_UNBIND_DEVICE = -10;
	static final int ERROR_TRACKER_NOT_FOUND = -8;
	static final int ERROR_UNAUTHORIZED = -15;
	static final int ERROR_PASSWORD_NOT_MATCHED = -16;
	static final int ERROR_NO_PRIVILEGE = -27;

	static final int SUCCESS_GENERAL = 0;
	static final int SUCCESS_LOGIN = 2;
	static final int SUCCESS_BIND_DEVICE = 7;
	static final int SUCCESS_UNBIND_DEVICE = 8;

	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	/** Session cookie ("name=value") to the uid logged in with it, 0 before login. */
	final Map<String, Integer> sessions = new HashMap<String, Integer>();

	Store(Reader seed) {
		JsonObject root = JsonParser.parseReader(seed).getAsJsonObject();
		for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
			List<JsonObject> rows = table(entry.getKey());
			for (JsonElement row : entry.getValue().getAsJsonArray()) {
				rows.add(row.getAsJsonObject());
			}
		}
	}

	List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row of the table whose field equals the value (compared as text), or null. */
	JsonObject find(String table, String field, Object value) {
		for (JsonObject row : table(table)) {
			if (matches(row, field, value)) {
				return row;
			}
		}
		return null;
	}

	/** The same, for a row matching two fields. */
	JsonObject find(String table, String field, Object value, String field2, Object value2) {
		for (JsonObject row : table(table)) {
			if (matches(row, field, value) && matches(row, field2, value2)) {
				return row;
			}
		}
		return null;
	}

	private static boolean matches(JsonObject row, String field, Object value) {
		return row.has(field) && !row.get(field).isJsonNull()
				&& row.get(field).getAsString().equals(String.valueOf(value));
	}

	/** One more than the largest value of the id field in the table. */
	int nextId(String table, String idField) {
		int max = 0;
		for (JsonObject row : table(table)) {
			max = Math.max(max, row.get(idField).getAsInt());
		}
		return max + 1;
	}

	/** A registered tracker (one with a tid), or null. */
	JsonObject tracker(int tid) {
		return find("trackers", "tid", tid);
	}

	/** The member's invitation to the tracker, or null. */
	JsonObject invitee(int tid, int uid) {
		return find("memberInvitees", "tid", tid, "uid", uid);
	}

	static boolean isOwner(JsonObject tracker, int uid) {
		return tracker.has("owner") && tracker.get("owner").getAsInt() == uid;
	}

	/** The owner, and members who accepted an invitation (status 2), see the tracker. */
	boolean canSee(JsonObject tracker, int uid) {
		JsonObject invitee = invitee(tracker.get("tid").getAsInt(), uid);
		return isOwner(tracker, uid) || (invitee != null && invitee.get("status").getAsInt() == 2);
	}

	/** The owner, and accepted invitees given the location privilege, see where it has been. */
	boolean seesLocations(JsonObject tracker, int uid) {
		JsonObject invitee = invitee(tracker.get("tid").getAsInt(), uid);
		return isOwner(tracker, uid) || (canSee(tracker, uid) && invitee.get("withLocationInfo").getAsBoolean());
	}

	/**
	 * The error code for reading a tracker's reports: unknown tracker, not logged in or not
	 * allowed; 0 when the member may read them.
	 */
	int locationAccess(Call call, int tid) {
		JsonObject tracker = tracker(tid);
		if (tracker == null) {
			return ERROR_TRACKER_NOT_FOUND;
		}
		if (call.member() == null) {
			return ERROR_UNAUTHORIZED;
		}
		return seesLocations(tracker, call.uid()) ? SUCCESS_GENERAL : ERROR_NO_PRIVILEGE;
	}

	/** The same for what only the tracker's owner may do. */
	int ownerAccess(Call call, int tid) {
		JsonObject tracker = tracker(tid);
		if (tracker == null) {
			return ERROR_TRACKER_NOT_FOUND;
		}
		if (call.member() == null) {
			return ERROR_UNAUTHORIZED;
		}
		return isOwner(tracker, call.uid()) ? SUCCESS_GENERAL : ERROR_NO_PRIVILEGE;
	}

	String newSession() {
		String cookie = "SESSION=" + UUID.randomUUID().toString().replace("-", "");
		sessions.put(cookie, 0);
		return cookie;
	}

	static JsonObject code(int errorCode) {
		JsonObject reply = new JsonObject();
		reply.addProperty("errorCode", errorCode);
		return reply;
	}

	/** A copy of the named fields of a row, for a reply. */
	static JsonObject pick(JsonObject row, String... fields) {
		JsonObject copy = new JsonObject();
		for (String field : fields) {
			if (row.has(field)) {
				copy.add(field, row.get(field).deepCopy());
			}
		}
		return copy;
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		for (JsonObject row : rows) {
			array.add(row);
		}
		return array;
	}
}
