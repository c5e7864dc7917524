/*
 * Part of the stand-in tracker web service (see TrackerService): a tracker's SMS invitees, the
 * people outside the service who get its alerts by SMS or e-mail (seed table "smsInvitees", one
 * row per tid and phone number). Only the tracker's owner reads or changes them.
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class SmsInviteeApi {

	static final int ERROR_DATA_INTEGRITY = -28;

	static void register(TrackerService service) {
		service.route("POST /read?ca=tracker&sb=invitee&tg=sms", SmsInviteeApi::read);
		service.route("POST /create?ca=tracker&sb=invitee&tg=sms", SmsInviteeApi::create);
		service.route("POST /update?ca=tracker&sb=invitee&tg=sms", SmsInviteeApi::update);
		service.route("POST /delete?ca=tracker&sb=invitee&tg=sms", SmsInviteeApi::delete);
	}


	static Object read(Call call) {
		int tid = call.json().get("tid").getAsInt();
		int code = call.store.ownerAccess(call, tid);
		if (code < 0) {
			return Store.code(code);
		}
		JsonArray invitees = new JsonArray();
		for (JsonObject row : call.store.table("smsInvitees")) {
			if (row.get("tid").getAsInt() == tid) {
				invitees.add(row.deepCopy());
			}
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("invitees", invitees);
		return reply;
	}

	/** Adds each invitee sent; a phone number the tracker already has fails the whole request. */
	static Object create(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int code = call.store.ownerAccess(call, tid);
		if (code < 0) {
			return Store.code(code);
		}
		JsonArray invitees = body.getAsJsonArray("invitees");
		for (JsonElement invitee : invitees) {
			if (find(call.store, tid, invitee.getAsJsonObject().getAsJsonObject("phoneNumber")) != null) {
				return Store.code(ERROR_DATA_INTEGRITY);
			}
		}
		for (JsonElement invitee : invitees) {
			call.store.table("smsInvitees").add(row(tid, invitee.getAsJsonObject()));
		}
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** Replaces each invitee sent, matched by phone number; an unknown number fails it. */
	static Object update(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int code = call.store.ownerAccess(call, tid);
		if (code < 0) {
			return Store.code(code);
		}
		JsonArray invitees = body.getAsJsonArray("invitees");
		for (JsonElement invitee : invitees) {
			if (find(call.store, tid, invitee.getAsJsonObject().getAsJsonObject("phoneNumber")) == null) {
				return Store.code(Store.ERROR_GENERAL);
			}
		}
		for (JsonElement invitee : invitees) {
			JsonObject sent = invitee.getAsJsonObject();
			JsonObject old = find(call.store, tid, sent.getAsJsonObject("phoneNumber"));
			call.store.table("smsInvitees").set(call.store.table("smsInvitees").indexOf(old), row(tid, sent));
		}
		return Store.code(Store.SUCCESS_GENERAL);
	}

	static Object delete(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int code = call.store.ownerAccess(call, tid);
		if (code < 0) {
			return Store.code(code);
		}
		JsonObject old = find(call.store, tid, body.getAsJsonObject("phoneNumber"));
		if (old == null) {
			return Store.code(Store.ERROR_GENERAL);
		}
		call.store.table("smsInvitees").remove(old);
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** The tracker's invitee with this phone number, or null. */
	static JsonObject find(Store store, int tid, JsonObject phone) {
		if (phone == null) {
			return null;
		}
		for (JsonObject row : store.table("smsInvitees")) {
			JsonObject rowPhone = row.getAsJsonObject("phoneNumber");
			if (row.get("tid").getAsInt() == tid && text(rowPhone, "countryCode").equals(text(phone, "countryCode"))
					&& text(rowPhone, "localNumber").equals(text(phone, "localNumber"))) {
				return row;
			}
		}
		return null;
	}

	/** The stored row of an invitee as sent: the request's tid, and "" for a missing name or e-mail. */
	static JsonObject row(int tid, JsonObject sent) {
		JsonObject row = Store.pick(sent, "phoneNumber", "realName", "email", "alertingEventsMask", "alertingWays");
		row.addProperty("tid", tid);
		for (String field : new String[] { "realName", "email" }) {
			if (!row.has(field) || row.get(field).isJsonNull()) {
				row.addProperty(field, "");
			}
		}
		return row;
	}

	private static String text(JsonObject object, String field) {
		return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
	}
}
