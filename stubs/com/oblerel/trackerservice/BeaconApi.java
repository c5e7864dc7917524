/*
 * Part of the stand-in tracker web service (see TrackerService): the beacons. Seed table "beacons"
 * holds the hardware (bcid, id, password, macAddress) and, once registered, the owner's uid, the
 * nickname and the position; "beaconReferences" the other members' beacons a member has added
 * ({uid, bcid}); "beaconBindings" the beacons bound to a tracker ({tid, bcid, isRef, type}, type
 * being the work mode: 0 off, 1 save zone, 2 report position).
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class BeaconApi {

	static final int ERROR_BEACON_NOT_FOUND = -38;
	static final int ERROR_BEACON_REGISTERED = -40;
	static final int ERROR_BEACON_UNREGISTERED = -41;
	static final int ERROR_BEACON_DOUBLE_CREATE = -42;
	static final int ERROR_BEACON_HAS_BINDED = -43;
	static final int ERROR_ADD_REFERENCE_BEACON_OVER = -44;
	static final int SUCCESS_REGISTRATION = 1;
	static final int SUCCESS_BUT_SETTING_CHANGED = 9;

	/** How many beacons of other members one member may add as references. */
	static final int MAX_REFERENCES = 10;

	static void register(TrackerService service) {
		service.route("POST /beacon?ca=read&sb=brief", loggedIn(BeaconApi::readBrief));
		service.route("POST /beacon?ca=read&sb=model", loggedIn(BeaconApi::readModel));
		service.route("POST /beacon?ca=create&sb=owner", loggedIn(BeaconApi::createOwner));
		service.route("POST /beacon?ca=read&sb=reference", loggedIn(BeaconApi::readReference));
		service.route("POST /beacon?ca=create&sb=reference", loggedIn(BeaconApi::createReference));
		service.route("POST /beacon?ca=update&sb=info", loggedIn(BeaconApi::updateInfo));
		service.route("POST /beacon?ca=delete&sb=owner", loggedIn(BeaconApi::delete));
		service.route("POST /beacon?ca=bind&sb=device", loggedIn(BeaconApi::bind));
		service.route("POST /beacon?ca=read&sb=mode", loggedIn(BeaconApi::readMode));
		service.route("POST /beacon?ca=update&sb=mode", loggedIn(BeaconApi::updateMode));
		service.route("POST /beacon?ca=unbind", loggedIn(BeaconApi::unbind));
	}

	/** Every beacon request needs a logged-in member. */
	private static TrackerService.Route loggedIn(TrackerService.Route route) {
		return call -> call.member() == null ? Store.code(Store.ERROR_UNAUTHORIZED) : route.handle(call);
	}

	private static JsonObject beacon(Store store, int bcid) {
		return store.find("beacons", "bcid", bcid);
	}

	private static JsonObject reference(Store store, int uid, int bcid) {
		return store.find("beaconReferences", "uid", uid, "bcid", bcid);
	}

	/** In the member's list: the member's own beacon or one added as a reference. */
	private static boolean listed(Store store, int uid, JsonObject beacon) {
		return Store.isOwner(beacon, uid) || reference(store, uid, beacon.get("bcid").getAsInt()) != null;
	}

	private static JsonObject binding(Store store, int tid, int bcid) {
		return store.find("beaconBindings", "tid", tid, "bcid", bcid);
	}

	private static List<Integer> ints(JsonArray array) {
		List<Integer> list = new ArrayList<Integer>();
		for (JsonElement element : array) {
			list.add(element.getAsInt());
		}
		return list;
	}

	/** The member's own beacons and references. */
	static Object readBrief(Call call) {
		JsonArray bi = new JsonArray();
		for (JsonObject beacon : call.store.table("beacons")) {
			if (listed(call.store, call.uid(), beacon)) {
				JsonObject brief = Store.pick(beacon, "bcid", "id", "nickname", "macAddress", "latitude", "longitude");
				brief.addProperty("isOwn", Store.isOwner(beacon, call.uid()));
				bi.add(brief);
			}
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("bi", bi);
		return reply;
	}

	/** Checks each id and password of the hardware; says whether it is registered. */
	static Object readModel(Call call) {
		JsonArray ids = call.json().getAsJsonArray("ids");
		if (ids == null || ids.size() == 0) {
			return Store.code(Store.ERROR_WRONG_FORMAT);
		}
		JsonArray bs = new JsonArray();
		for (JsonElement element : ids) {
			JsonObject id = element.getAsJsonObject();
			JsonObject beacon = call.store.find("beacons", "id", id.get("id").getAsString());
			if (beacon == null) {
				return Store.code(ERROR_BEACON_NOT_FOUND);
			}
			if (!beacon.get("password").getAsString().equals(id.get("password").getAsString())) {
				return Store.code(Store.ERROR_PASSWORD_NOT_MATCHED);
			}
			JsonObject model = Store.pick(beacon, "id", "macAddress");
			model.addProperty("isReg", beacon.has("owner"));
			bs.add(model);
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("bs", bs);
		return reply;
	}

	/** Registers the hardware with this MAC address to the member. */
	static Object createOwner(Call call) {
		JsonObject body = call.json();
		JsonObject beacon = call.store.find("beacons", "macAddress", body.get("macAddress").getAsString());
		if (beacon == null) {
			return Store.code(ERROR_BEACON_NOT_FOUND);
		}
		if (!beacon.get("password").getAsString().equals(body.get("password").getAsString())) {
			return Store.code(Store.ERROR_PASSWORD_NOT_MATCHED);
		}
		if (beacon.has("owner")) {
			return Store.code(ERROR_BEACON_REGISTERED);
		}
		beacon.addProperty("owner", call.uid());
		beacon.add("nickname", body.get("nickname"));
		beacon.add("latitude", body.get("latitude"));
		beacon.add("longitude", body.get("longitude"));
		JsonObject reply = Store.code(SUCCESS_REGISTRATION);
		reply.add("bcid", beacon.get("bcid"));
		return reply;
	}

	/** Registered beacons with this id (any case) and a nickname holding this text (any case). */
	static Object readReference(Call call) {
		JsonObject body = call.json();
		String id = body.has("id") ? body.get("id").getAsString() : null;
		String nickname = body.has("nickname") ? body.get("nickname").getAsString().toLowerCase() : null;
		JsonArray bri = new JsonArray();
		for (JsonObject beacon : call.store.table("beacons")) {
			if (beacon.has("owner")
					&& (id == null || beacon.get("id").getAsString().equalsIgnoreCase(id))
					&& (nickname == null || beacon.get("nickname").getAsString().toLowerCase().contains(nickname))) {
				bri.add(Store.pick(beacon, "bcid", "id", "nickname", "macAddress", "latitude", "longitude"));
			}
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("bri", bri);
		return reply;
	}

	/** Adds another member's registered beacon to the member's list. */
	static Object createReference(Call call) {
		int bcid = call.json().get("bcid").getAsInt();
		JsonObject beacon = beacon(call.store, bcid);
		if (beacon == null) {
			return Store.code(ERROR_BEACON_NOT_FOUND);
		}
		if (!beacon.has("owner")) {
			return Store.code(ERROR_BEACON_UNREGISTERED);
		}
		if (listed(call.store, call.uid(), beacon)) {
			return Store.code(ERROR_BEACON_DOUBLE_CREATE);
		}
		int count = 0;
		for (JsonObject row : call.store.table("beaconReferences")) {
			if (row.get("uid").getAsInt() == call.uid()) {
				count++;
			}
		}
		if (count >= MAX_REFERENCES) {
			return Store.code(ERROR_ADD_REFERENCE_BEACON_OVER);
		}
		JsonObject reference = new JsonObject();
		reference.addProperty("uid", call.uid());
		reference.addProperty("bcid", bcid);
		call.store.table("beaconReferences").add(reference);
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** Nickname and position of the member's own beacons; a bcid may come more than once. */
	static Object updateInfo(Call call) {
		JsonArray infos = call.json().getAsJsonArray("beaconInfo");
		for (JsonElement element : infos) {
			JsonObject beacon = beacon(call.store, element.getAsJsonObject().get("bcid").getAsInt());
			if (beacon == null) {
				return Store.code(ERROR_BEACON_NOT_FOUND);
			}
			if (!Store.isOwner(beacon, call.uid())) {
				return Store.code(Store.ERROR_NO_PRIVILEGE);
			}
		}
		for (JsonElement element : infos) {
			JsonObject info = element.getAsJsonObject();
			JsonObject beacon = beacon(call.store, info.get("bcid").getAsInt());
			beacon.add("nickname", info.get("nickname"));
			beacon.add("latitude", info.get("latitude"));
			beacon.add("longitude", info.get("longitude"));
		}
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/**
	 * Own beacons are unregistered, with their bindings and the references to them; a reference
	 * is dropped, with its bindings to the member's trackers.
	 */
	static Object delete(Call call) {
		final int uid = call.uid();
		final Store store = call.store;
		List<Integer> bcids = ints(call.json().getAsJsonArray("beaconList"));
		for (int bcid : bcids) {
			JsonObject beacon = beacon(store, bcid);
			if (beacon == null) {
				return Store.code(ERROR_BEACON_NOT_FOUND);
			}
			if (!listed(store, uid, beacon)) {
				return Store.code(Store.ERROR_NO_PRIVILEGE);
			}
		}
		for (final int bcid : bcids) {
			JsonObject beacon = beacon(store, bcid);
			if (Store.isOwner(beacon, uid)) {
				beacon.remove("owner");
				beacon.remove("nickname");
				beacon.remove("latitude");
				beacon.remove("longitude");
				store.table("beaconBindings").removeIf(row -> row.get("bcid").getAsInt() == bcid);
				store.table("beaconReferences").removeIf(row -> row.get("bcid").getAsInt() == bcid);
			} else {
				store.table("beaconReferences").remove(reference(store, uid, bcid));
				store.table("beaconBindings").removeIf(row -> row.get("bcid").getAsInt() == bcid
						&& Store.isOwner(store.tracker(row.get("tid").getAsInt()), uid));
			}
		}
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** Binds a beacon of the member's list to one of the member's trackers, in work mode "type". */
	static Object bind(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int access = call.store.ownerAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		JsonObject beacon = beacon(call.store, body.get("bcid").getAsInt());
		if (beacon == null || !listed(call.store, call.uid(), beacon)) {
			return Store.code(ERROR_BEACON_NOT_FOUND);
		}
		if (binding(call.store, tid, beacon.get("bcid").getAsInt()) != null) {
			return Store.code(ERROR_BEACON_HAS_BINDED);
		}
		JsonObject binding = new JsonObject();
		binding.addProperty("tid", tid);
		binding.add("bcid", beacon.get("bcid"));
		binding.addProperty("isRef", !Store.isOwner(beacon, call.uid()));
		binding.add("type", body.get("type"));
		call.store.table("beaconBindings").add(binding);
		return Store.code(Store.SUCCESS_BIND_DEVICE);
	}

	/** The beacons bound to one of the member's trackers, with their work modes. */
	static Object readMode(Call call) {
		int tid = call.json().get("tid").getAsInt();
		int access = call.store.ownerAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		JsonArray bi = new JsonArray();
		for (JsonObject binding : call.store.table("beaconBindings")) {
			if (binding.get("tid").getAsInt() == tid) {
				JsonObject beacon = beacon(call.store, binding.get("bcid").getAsInt());
				JsonObject mode = Store.pick(beacon, "bcid", "nickname", "macAddress", "id");
				mode.addProperty("isOwn", !binding.get("isRef").getAsBoolean());
				mode.add("type", binding.get("type"));
				bi.add(mode);
			}
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("bi", bi);
		reply.addProperty("isSettingOutOfSync", false);
		return reply;
	}

	/** Sets the work modes of beacons bound to the tracker; 9 when one changed, else 0. */
	static Object updateMode(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int access = call.store.ownerAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		JsonArray data = body.getAsJsonArray("data");
		for (JsonElement element : data) {
			if (binding(call.store, tid, element.getAsJsonObject().get("bcid").getAsInt()) == null) {
				return Store.code(ERROR_BEACON_NOT_FOUND);
			}
		}
		boolean changed = false;
		for (JsonElement element : data) {
			JsonObject setting = element.getAsJsonObject();
			JsonObject binding = binding(call.store, tid, setting.get("bcid").getAsInt());
			changed |= binding.get("type").getAsInt() != setting.get("type").getAsInt();
			binding.add("type", setting.get("type"));
		}
		return Store.code(changed ? SUCCESS_BUT_SETTING_CHANGED : Store.SUCCESS_GENERAL);
	}

	/** Removes beacons from one of the member's trackers. */
	static Object unbind(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		if (call.store.ownerAccess(call, tid) != Store.SUCCESS_GENERAL) {
			return Store.code(Store.ERROR_UNBIND_DEVICE);
		}
		List<Integer> bcids = ints(body.getAsJsonArray("beaconList"));
		for (int bcid : bcids) {
			if (binding(call.store, tid, bcid) == null) {
				return Store.code(ERROR_BEACON_NOT_FOUND);
			}
		}
		for (int bcid : bcids) {
			call.store.table("beaconBindings").remove(binding(call.store, tid, bcid));
		}
		return Store.code(Store.SUCCESS_UNBIND_DEVICE);
	}
}
