/*
 * Part of the stand-in tracker web service (see TrackerService): the tracker devices (seed table
 * "trackers": the registered ones carry a tid and their owner's uid, the rest are stock).
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class TrackerApi {

	static void register(TrackerService service) {
		service.route("POST /read?ca=tracker&sb=device&tg=brief", TrackerApi::readBrief);
		service.route("POST /read?ca=tracker&sb=device&tg=detailed", TrackerApi::readDetailed);
		service.route("POST /read?ca=tracker&sb=device&tg=model", TrackerApi::readModel);
		service.route("POST /create?ca=tracker&sb=device&tg=running", TrackerApi::create);
		service.route("POST /update?ca=tracker&sb=device&tg=detailed", TrackerApi::updateDetailed);
	}

	static final int ERROR_TRACKER_REGISTERED = -7;

	/** The settings a member sets on a tracker, stored as sent by the create and the detailed update. */
	static final String[] SETTINGS = { "type", "nickname", "realName", "phoneNumber", "timeZone", "activePeriod",
			"batteryLevelThreshold", "gSensorLevel", "alertingEventsMask", "alertingWays", "extra" };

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

	/** The device of the stock with this serial number and password, or the error code why not. */
	static Object stockDevice(Call call, JsonObject body) {
		if (call.member() == null) {
			return Store.ERROR_UNAUTHORIZED;
		}
		JsonObject device = call.store.find("trackers", "serialNo", body.get("serialNo").getAsString());
		if (device == null) {
			return Store.ERROR_TRACKER_NOT_FOUND;
		}
		if (!device.get("password").getAsString().equals(body.get("password").getAsString())) {
			return Store.ERROR_PASSWORD_NOT_MATCHED;
		}
		return device.has("tid") ? ERROR_TRACKER_REGISTERED : device;
	}

	static Object readModel(Call call) {
		Object device = stockDevice(call, call.json());
		if (device instanceof Integer) {
			return Store.code((Integer) device);
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("product", ((JsonObject) device).get("product"));
		reply.addProperty("customer", "");
		reply.addProperty("area", "");
		reply.addProperty("subArea", "");
		return reply;
	}

	/** Registers a stock device to the member with the settings sent: a new tid, state 1. */
	static Object create(Call call) {
		JsonObject body = call.json();
		Object found = stockDevice(call, body);
		if (found instanceof Integer) {
			return Store.code((Integer) found);
		}
		if (!validSettings(body)) {
			return Store.code(Store.ERROR_WRONG_FORMAT);
		}
		JsonObject device = (JsonObject) found;
		int tid = 0;
		for (JsonObject tracker : call.store.table("trackers")) {
			tid = Math.max(tid, tracker.has("tid") ? tracker.get("tid").getAsInt() : 0);
		}
		storeSettings(device, body);
		device.addProperty("tid", tid + 1);
		device.addProperty("owner", call.uid());
		device.addProperty("state", 1);
		device.addProperty("isSuspend", false);
		device.addProperty("status", 1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar now = Calendar.getInstance();
		device.addProperty("registrationTime", format.format(now.getTime()));
		now.add(Calendar.YEAR, 1);
		device.addProperty("expireTime", format.format(now.getTime()));
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** Stores the settings sent for an owned tracker, so that the next reads show them. */
	static Object updateDetailed(Call call) {
		JsonObject body = call.json();
		int access = call.store.ownerAccess(call, body.get("tid").getAsInt());
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		JsonObject tracker = call.store.tracker(body.get("tid").getAsInt());
		if (!validSettings(body)) {
			return Store.code(Store.ERROR_WRONG_FORMAT);
		}
		storeSettings(tracker, body);
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.addProperty("isSettingOutOfSync", false);
		return reply;
	}

	/** Settings the screens can show again: a type 0-4, a tracking mode 0-9 and a nickname. */
	static boolean validSettings(JsonObject body) {
		int type = body.get("type").getAsInt();
		int mode = body.getAsJsonObject("trackingMode").get("mode").getAsInt();
		return type >= 0 && type <= 4 && mode >= 0 && mode <= 9 && !body.get("nickname").getAsString().isEmpty();
	}

	/** Copies the settings sent; a tracking mode sent without its data keeps the stored data. */
	static void storeSettings(JsonObject tracker, JsonObject body) {
		for (String field : SETTINGS) {
			if (body.has(field)) {
				tracker.add(field, body.get(field).deepCopy());
			}
		}
		JsonObject mode = body.getAsJsonObject("trackingMode").deepCopy();
		if (!mode.has("data")) {
			JsonObject old = tracker.getAsJsonObject("trackingMode");
			mode.add("data", old != null && old.has("data") ? old.get("data").deepCopy() : new JsonObject());
		}
		tracker.add("trackingMode", mode);
	}
}
