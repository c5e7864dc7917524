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
		service.route("POST /app/reqpass.do", call -> mailRequest(call, SUCCESS_RESEND_PASSWORD));
		service.route("POST /app/reqauth.do", call -> mailRequest(call, SUCCESS_AUTHENTICATION));
		service.route("POST /check?ca=member&sb=account&tg=user", AccountApi::checkUser);
		service.route("POST /app/register.do", AccountApi::registerMember);
		service.route("POST /update?ca=member&sb=account&tg=brief", AccountApi::updateBrief);
		service.route("POST /update?ca=member&sb=account&tg=email", AccountApi::updateEmail);
		service.route("POST /update?ca=member&sb=account&tg=password", AccountApi::updatePassword);
	}

	static final int SUCCESS_REGISTRATION = 1;
	static final int SUCCESS_AUTHENTICATION = 4;
	static final int SUCCESS_RESEND_PASSWORD = 6;

	private static final String NAME = "^[a-zA-Z0-9]{6,20}$";
	private static final String PASSWORD = "^[a-zA-Z0-9]{1,20}$";
	private static final String EMAIL = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";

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

	/** A new password or authentication mail, sent only when the name and e-mail are one member's. */
	static Object mailRequest(Call call, int success) {
		JsonObject body = call.json();
		JsonObject member = call.store.find("members", "userName", text(body, "userName"));
		if (member == null || !member.get("email").getAsString().equalsIgnoreCase(text(body, "email"))) {
			return Store.code(Store.ERROR_AUTHENTICATION);
		}
		return Store.code(success);
	}

	static Object checkUser(Call call) {
		return Store.code(call.store.find("members", "userName", text(call.json(), "userName")) == null
				? Store.SUCCESS_GENERAL : Store.ERROR_DUPLICATED_ACCOUNT);
	}

	static Object registerMember(Call call) {
		JsonObject body = call.json();
		if (call.store.find("members", "userName", text(body, "userName")) != null) {
			return Store.code(Store.ERROR_DUPLICATED_ACCOUNT);
		}
		if (!text(body, "userName").matches(NAME) || !text(body, "password").matches(PASSWORD)
				|| !text(body, "email").matches(EMAIL) || !body.has("phoneNumber")
				|| text(body.getAsJsonObject("phoneNumber"), "localNumber").isEmpty()) {
			return Store.code(Store.ERROR_WRONG_FORMAT);
		}
		JsonObject member = Store.pick(body, "userName", "password", "realName", "birthday", "nickname",
				"email", "phoneNumber", "address");
		member.addProperty("uid", call.store.nextId("members", "uid"));
		call.store.table("members").add(member);
		return Store.code(SUCCESS_REGISTRATION);
	}

	static Object updateBrief(Call call) {
		JsonObject member = call.member();
		if (member == null) {
			return Store.code(Store.ERROR_UNAUTHORIZED);
		}
		JsonObject body = call.json();
		for (String field : new String[] {"nickname", "phoneNumber", "address"}) {
			if (body.has(field)) {
				member.add(field, body.get(field).deepCopy());
			}
		}
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** UpdateMemberEmail: {"userName","email"}; the session's member is the one changed. */
	static Object updateEmail(Call call) {
		JsonObject member = call.member();
		if (member == null) {
			return Store.code(Store.ERROR_UNAUTHORIZED);
		}
		String email = text(call.json(), "email");
		if (!email.matches(EMAIL)) {
			return Store.code(Store.ERROR_WRONG_FORMAT);
		}
		member.addProperty("email", email);
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** UpdateMemberPassword: {"oldPassword","newPassword"} of the session's member. */
	static Object updatePassword(Call call) {
		JsonObject member = call.member();
		if (member == null) {
			return Store.code(Store.ERROR_UNAUTHORIZED);
		}
		JsonObject body = call.json();
		if (!member.get("password").getAsString().equals(text(body, "oldPassword"))) {
			return Store.code(Store.ERROR_PASSWORD_NOT_MATCHED);
		}
		member.addProperty("password", text(body, "newPassword"));
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** A text field of a request body, "" when missing or null. */
	private static String text(JsonObject body, String field) {
		return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : "";
	}
}
