/*
 * Part of the stand-in tracker web service (see TrackerService): the tracker devices (seed table
 * "trackers": the registered ones carry a tid and their owner's uid, the rest are stock).
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class TrackerApi {

	static void register(TrackerService service) {
		service.route("POST /read?ca=tracker&sb=device&tg=brief", TrackerApi::readBrief);
		service.route("POST /read?ca=tracker&sb=device&tg=detailed", TrackerApi::readDetailed);
	}

	/** The member's own trackers and those shared with the member through an accepted invitation. */
	static Object readBrief(Call call) {
		if (call.member() == null) {
			return Store.code(Store.ERROR_UNAUTHORIZED);
		}
		JsonArray list = new JsonArray();
		for (JsonObject tracker : call.store.table("trackers")) {
			if (tracker.has("tid") && call.store.canSee(tracker, call.uid())) {
				JsonObject brief = Store.pick(tracker, "tid", "nickname", "type", "expireTime", "isSuspend",
						"timeZone", "state");
				brief.addProperty("isOwn", Store.isOwner(tracker, call.uid()));
				brief.add("reportInterval", tracker.getAsJsonObject("trackingMode").getAsJsonObject("data")
						.get("reportInterval"));
				list.add(brief);
			}
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("ti", list);
		return reply;
	}

	static Object readDetailed(Call call) {
		JsonObject tracker = call.store.tracker(call.json().get("tid").getAsInt());
		if (tracker == null) {
			return Store.code(Store.ERROR_TRACKER_NOT_FOUND);
		}
		if (call.member() == null || !call.store.canSee(tracker, call.uid())) {
			return Store.code(Store.ERROR_NO_PRIVILEGE);
		}
		JsonObject ti = Store.pick(tracker, "tid", "type", "nickname", "realName", "serialNo", "phoneNumber",
				"timeZone", "activePeriod", "trackingMode", "batteryLevelThreshold", "gSensorLevel",
				"alertingEventsMask", "alertingWays", "extra", "product", "status", "registrationTime",
				"expireTime");
		ti.addProperty("withLocationInfo", call.store.seesLocations(tracker, call.uid()));
		ti.addProperty("isSettingOutOfSync", false);
		JsonObject owner = call.store.find("members", "uid", tracker.get("owner").getAsInt());
		ti.addProperty("ownerUserName", owner.get("userName").getAsString());
		ti.addProperty("ownerRealName", owner.get("realName").getAsString());
		ti.addProperty("ownerNickname", owner.get("nickname").getAsString());
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("ti", ti);
		return reply;
	}
}
