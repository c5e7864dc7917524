/*
 * Part of the stand-in tracker web service (see TrackerService): a tracker's avatar sent as a
 * multipart form (part "tid", file part "avatarFile"), kept with HistoryApi.storeAvatar so that
 * GET /avatar?tid= returns it.
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class AvatarUploadApi {

	static final int ERROR_SIZE_LIMIT_EXCEEDED = -11;
	/** The largest avatar the stand-in takes (its own choice). */
	static final int MAX_AVATAR_BYTES = 1024 * 1024;

	static void register(TrackerService service) {
		service.route("POST /service.do?ca=tracker&sb=device&tg=avatar", AvatarUploadApi::upload);
	}

	static Object upload(Call call) {
		Map<String, byte[]> parts = parts(call);
		String tid = parts.containsKey("tid") ? new String(parts.get("tid"), StandardCharsets.UTF_8).trim() : "";
		JsonObject tracker = call.store.find("trackers", "tid", tid);
		if (tracker == null) {
			return Store.code(Store.ERROR_TRACKER_NOT_FOUND);
		}
		byte[] jpeg = parts.get("avatarFile");
		if (jpeg == null || jpeg.length == 0 || jpeg.length > MAX_AVATAR_BYTES) {
			return Store.code(ERROR_SIZE_LIMIT_EXCEEDED);
		}
		HistoryApi.storeAvatar(call.store, tracker.get("tid").getAsInt(), jpeg);
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/**
	 * The parts of a multipart/form-data body by their names: each part starts with "--boundary"
	 * and its header lines, a blank line, then its content up to CRLF "--boundary".
	 */
	private static Map<String, byte[]> parts(Call call) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String contentType = call.exchange.getRequestHeaders().getFirst("Content-Type");
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		byte[] delimiter = ("\r\n--" + contentType.substring(at + "boundary=".length()).trim())
				.getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = call.body;
		// The first delimiter opens the body, without the CRLF before it.
		int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		if (start < 0) {
			return parts;
		}
		start += delimiter.length - 2;
		while (start + 2 <= body.length && body[start] != '-') {
			int end = indexOf(body, delimiter, start);
			int blank = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (end < 0 || blank < 0 || blank > end) {
				break;
			}
			String headers = new String(body, start, blank - start, StandardCharsets.ISO_8859_1);
			String name = headers.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			parts.put(name, Arrays.copyOfRange(body, blank + 4, end));
			start = end + delimiter.length;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
