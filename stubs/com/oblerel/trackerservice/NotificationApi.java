/*
 * Part of the stand-in tracker web service (see TrackerService): what the notification list reads,
 * the pending alerts per tracker (seed table "alerts", pending until cleared) and the invitations
 * to and from the member. An invitation's status comes from its invitee row (1 pending, 2 accepted,
 * 3-4 give 4 rejected) or, once the owner removed it, from table "removedInvitees" (16 removed).
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class NotificationApi {

	static final int STATUS_REMOVED = 16;

	static void register(TrackerService service) {
		service.route("POST /read?ca=alert&sb=device&tg=summary", NotificationApi::readAlerts);
		service.route("POST /read?ca=invitation&sb=invited&tg=summary", call -> readInvitations(call, true));
		service.route("POST /read?ca=invitation&sb=inviting&tg=summary", call -> readInvitations(call, false));
	}

	/** The trackers the member sees that have pending (not cleared) alerts, with their count. */
	static Object readAlerts(Call call) {
		if (call.member() == null) {
			return Store.code(Store.ERROR_UNAUTHORIZED);
		}
		JsonArray list = new JsonArray();
		for (JsonObject tracker : call.store.table("trackers")) {
			if (tracker.has("tid") && call.store.canSee(tracker, call.uid())) {
				int pending = HistoryApi.pendingAlerts(call.store, tracker.get("tid").getAsInt()).size();
				if (pending > 0) {
					JsonObject summary = Store.pick(tracker, "tid");
					summary.add("trackerNickname", tracker.get("nickname"));
					summary.addProperty("noAlerts", pending);
					list.add(summary);
				}
			}
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("list", list);
		return reply;
	}

	/**
	 * The invitations with exactly the asked status: to the member (invited: from the owners of
	 * other trackers) or from the member (inviting: to the invitees of the member's trackers).
	 */
	static Object readInvitations(Call call, boolean invited) {
		if (call.member() == null) {
			return Store.code(Store.ERROR_UNAUTHORIZED);
		}
		int asked = call.json().get("invitingStatus").getAsInt();
		JsonArray list = new JsonArray();
		for (JsonObject row : call.store.table("memberInvitees")) {
			int status = row.get("status").getAsInt();
			add(call, list, invited, row, status >= 3 ? 4 : status, asked);
		}
		for (JsonObject row : call.store.table("removedInvitees")) {
			add(call, list, invited, row, STATUS_REMOVED, asked);
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("list", list);
		return reply;
	}

	/** Adds the invitation (tid, uid) to the list if the member is on the asked side and the status matches. */
	private static void add(Call call, JsonArray list, boolean invited, JsonObject row, int status, int asked) {
		JsonObject tracker = call.store.tracker(row.get("tid").getAsInt());
		int inviter = tracker.get("owner").getAsInt();
		int invitee = row.get("uid").getAsInt();
		if (status != asked || (invited ? invitee : inviter) != call.uid()) {
			return;
		}
		String side = invited ? "inviter" : "invitee";
		JsonObject other = call.store.find("members", "uid", invited ? inviter : invitee);
		JsonObject summary = Store.pick(tracker, "tid");
		summary.add("trackerNickname", tracker.get("nickname"));
		summary.add(side, other.get("uid"));
		summary.add(side + "UserName", other.get("userName"));
		// The app's class names the inviter's real name "inviterReallName".
		summary.add(invited ? "inviterReallName" : "inviteeRealName", other.get("realName"));
		summary.add(side + "Nickname", other.get("nickname"));
		summary.addProperty("invitingStatus", status);
		list.add(summary);
	}
}
