/*
 * Part of the stand-in tracker web service (see TrackerService): the session and member
 * account endpoints.
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.UUID;

class AccountApi {

	static void register(TrackerService service) {
		service.route("GET /token", AccountApi::token);
		service.route("POST /app/login.do", AccountApi::login);
		service.route("GET /app/logout.do", AccountApi::logout);
		service.route("POST /app/bind.do?binding=1", call -> bind(call, true));
		service.route("POST /app/bind.do?binding=0", call -> bind(call, false));
		service.route("POST /read?ca=member&sb=account&tg=detailed", AccountApi::readDetailed);
	}

	/** A new session cookie and the token, as the script line the app takes the token from. */
	static Object token(Call call) {
		call.setCookie(call.store.newSession());
		return "var i = \"" + UUID.randomUUID().toString().replace("-", "") + "\";\n";
	}

	static Object login(Call call) {
		JsonObject body = call.json();
		JsonObject member = call.store.find("members", "userName", body.get("userName").getAsString());
		if (member == null) {
			return Store.code(Store.ERROR_AUTHENTICATION);
		}
		if (!member.get("password").getAsString().equals(body.get("password").getAsString())) {
			return Store.code(Store.ERROR_PASSWORD_NOT_MATCHED);
		}
		String cookie = call.cookie();
		if (cookie == null || !call.store.sessions.containsKey(cookie)) {
			cookie = call.store.newSession();
		}
		call.store.sessions.put(cookie, member.get("uid").getAsInt());
		call.setCookie(cookie);
		return Store.code(Store.SUCCESS_LOGIN);
	}

	static Object logout(Call call) {
		call.store.sessions.remove(call.cookie());
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** Stores or removes the member's GCM registration id, to which pushes go. */
	static Object bind(Call call, boolean binding) {
		JsonObject member = call.member();
		if (member == null) {
			return Store.code(binding ? Store.ERROR_BIND_DEVICE : Store.ERROR_UNBIND_DEVICE);
		}
		if (!member.has("tokens")) {
			member.add("tokens", new JsonArray());
		}
		JsonArray tokens = member.getAsJsonArray("tokens");
		JsonElement token = new JsonPrimitive(call.json().get("token").getAsString());
		tokens.remove(token);
		if (binding && !token.getAsString().isEmpty()) {
			tokens.add(token);
		}
		return Store.code(binding ? Store.SUCCESS_BIND_DEVICE : Store.SUCCESS_UNBIND_DEVICE);
	}

	static Object readDetailed(Call call) {
		JsonObject member = call.member();
		if (member == null) {
			return Store.code(Store.ERROR_UNAUTHORIZED);
		}
		JsonObject reply = Store.pick(member, "userName", "realName", "birthday", "nickname", "email",
				"phoneNumber", "address");
		reply.addProperty("errorCode", Store.SUCCESS_GENERAL);
		return reply;
	}
}
