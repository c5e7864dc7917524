/*
 * Part of the stand-in tracker web service (see TrackerService): a tracker's member invitees
 * (seed table "memberInvitees": status 0 idle, 1 inviting, 2 accepted, 3-4 rejected), the
 * invitations the owner removed (table "removedInvitees", tid and uid) and the look-up of a member
 * by user name.
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Serves the owner's invitee list, invitations, changes and removals, plus the look-up of a member
 * by user name, from the Store tables; every handler except readUser first needs ownerAccess on
 * the body's tid. create and update check every entry before writing any, so one bad uid or mask
 * rejects the whole batch and nothing changes. maskFits ties the allowed alert bits to the
 * tracker's product. Removing an invitee records the tid and uid pair in removedInvitees, and
 * inviting that member again deletes the record.
 */
class InviteeApi {

	static final int ERROR_SUICIDE_NOT_ALLOWED = -33;
	static final int ERROR_INVALID_MID = -35;

	static void register(TrackerService service) {
		service.route("POST /read?ca=tracker&sb=invitee&tg=member", InviteeApi::read);
		service.route("POST /create?ca=tracker&sb=invitee&tg=member", InviteeApi::create);
		service.route("POST /update?ca=tracker&sb=invitee&tg=member", InviteeApi::update);
		service.route("POST /delete?ca=tracker&sb=invitee&tg=member", InviteeApi::delete);
		service.route("POST /read?ca=member&sb=account&tg=user", InviteeApi::readUser);
	}


	/** Bit 2 (power off) is never on a bracelet, bit 32 (light sensor) only on one. */
	static boolean maskFits(JsonObject tracker, int mask) {
		boolean bracelet = tracker.get("product").getAsString().equalsIgnoreCase("bracelet");
		return bracelet ? (mask & 2) == 0 : (mask & 32) == 0;
	}

	static Object read(Call call) {
		int tid = call.json().get("tid").getAsInt();
		int access = call.store.ownerAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		JsonArray invitees = new JsonArray();
		for (JsonObject row : call.store.table("memberInvitees")) {
			if (row.get("tid").getAsInt() == tid) {
				JsonObject member = call.store.find("members", "uid", row.get("uid").getAsInt());
				JsonObject invitee = Store.pick(row, "uid", "status", "alertingEventsMask", "alertingWays",
						"withLocationInfo");
				invitee.add("userName", member.get("userName"));
				invitee.add("nickname", member.get("nickname"));
				invitees.add(invitee);
			}
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("invitees", invitees);
		return reply;
	}

	/** Invites members: each becomes an invitee with status 1 (inviting). */
	static Object create(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int access = call.store.ownerAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		JsonObject tracker = call.store.tracker(tid);
		JsonArray invitees = body.getAsJsonArray("invitees");
		for (JsonElement element : invitees) {
			int uid = element.getAsJsonObject().get("uid").getAsInt();
			if (call.store.find("members", "uid", uid) == null) {
				return Store.code(ERROR_INVALID_MID);
			}
			if (uid == call.uid() || call.store.invitee(tid, uid) != null) {
				return Store.code(ERROR_SUICIDE_NOT_ALLOWED);
			}
			if (!maskFits(tracker, element.getAsJsonObject().get("alertingEventsMask").getAsInt())) {
				return Store.code(Store.ERROR_WRONG_FORMAT);
			}
		}
		for (JsonElement element : invitees) {
			JsonObject row = Store.pick(element.getAsJsonObject(), "uid", "alertingEventsMask", "alertingWays",
					"withLocationInfo");
			row.addProperty("tid", tid);
			row.addProperty("status", 1);
			call.store.table("memberInvitees").add(row);
			forgetRemoval(call.store, tid, row.get("uid").getAsInt());
		}
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** Changes the alerts and the location privilege of invitees, matched by uid. */
	static Object update(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int access = call.store.ownerAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		JsonArray invitees = body.getAsJsonArray("invitees");
		for (JsonElement element : invitees) {
			if (call.store.invitee(tid, element.getAsJsonObject().get("uid").getAsInt()) == null) {
				return Store.code(Store.ERROR_GENERAL);
			}
			if (!maskFits(call.store.tracker(tid), element.getAsJsonObject().get("alertingEventsMask").getAsInt())) {
				return Store.code(Store.ERROR_WRONG_FORMAT);
			}
		}
		for (JsonElement element : invitees) {
			JsonObject sent = element.getAsJsonObject();
			JsonObject row = call.store.invitee(tid, sent.get("uid").getAsInt());
			for (String field : new String[] {"alertingEventsMask", "alertingWays", "withLocationInfo"}) {
				row.add(field, sent.get(field));
			}
		}
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** Removes an invitee; the invitation then reads as removed (16) until the member is invited again. */
	static Object delete(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int access = call.store.ownerAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		JsonObject row = call.store.invitee(tid, body.get("uid").getAsInt());
		if (row == null) {
			return Store.code(Store.ERROR_GENERAL);
		}
		call.store.table("memberInvitees").remove(row);
		JsonObject event = new JsonObject();
		event.addProperty("tid", tid);
		event.add("uid", row.get("uid"));
		call.store.table("removedInvitees").add(event);
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** Forgets that the member's invitation to the tracker was removed. */
	private static void forgetRemoval(Store store, int tid, int uid) {
		store.table("removedInvitees").removeIf(row -> row.get("tid").getAsInt() == tid
				&& row.get("uid").getAsInt() == uid);
	}

	static Object readUser(Call call) {
		JsonObject member = call.store.find("members", "userName", call.json().get("userName").getAsString());
		if (member == null) {
			return Store.code(ERROR_INVALID_MID);
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("uid", member.get("uid"));
		return reply;
	}
}
