/*
 * Part of the stand-in tracker web service (see TrackerService): a tracker's history and alerts
 * (seed tables "locations" and "alerts"), the commands sent to trackers (table "commands") and
 * the trackers' avatars (table "avatars", a default picture made here until one is stored).
 */
package com.oblerel.trackerservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Serves the app's history, alert, command and avatar requests from the shared Store tables. Each
 * handler first checks ownerAccess or locationAccess for the body's tid and returns that code if
 * it fails. Reports come newest first from LocationApi.reports, are filtered by month or day, and
 * are paged through LocationApi.pageReply; alerts point at their report by lid. A locate-now
 * command only records the command, then copies the newest report with a fresh lid and the current
 * time in that report's offset. Avatars are stored Base64-encoded, with a generated 96-pixel
 * square used when none is stored.
 */
class HistoryApi {

	static final int COMMAND_LOCATE_NOW = 2;

	private static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register(TrackerService service) {
		service.route("POST /command?ca=tracker", HistoryApi::command);
		service.route("POST /read?ca=tracker&sb=device&tg=days", HistoryApi::readDays);
		service.route("POST /read?ca=tracker&sb=device&tg=historical", HistoryApi::readHistorical);
		service.route("POST /read?ca=alert&sb=device&tg=location", HistoryApi::readAlerts);
		service.route("POST /update?ca=tracker&sb=alert&tg=clear", HistoryApi::clearAlerts);
		service.route("GET /avatar", HistoryApi::readAvatar);
	}

	/** The tracker's alerts not yet cleared, newest first. */
	static List<JsonObject> pendingAlerts(Store store, int tid) {
		List<JsonObject> alerts = new ArrayList<JsonObject>();
		for (JsonObject row : store.table("alerts")) {
			if (row.get("tid").getAsInt() == tid && !row.get("cleared").getAsBoolean()) {
				alerts.add(row);
			}
		}
		alerts.sort(Comparator.comparing((JsonObject row) -> row.get("aid").getAsInt()).reversed());
		return alerts;
	}

	/** The stored avatar of the tracker, or the default picture. */
	static byte[] avatar(Store store, int tid) {
		JsonObject row = store.find("avatars", "tid", tid);
		return row == null ? defaultAvatar() : Base64.getDecoder().decode(row.get("jpeg").getAsString());
	}

	/** Stores (or replaces) the tracker's avatar, JPEG bytes, which GET /avatar then returns. */
	static void storeAvatar(Store store, int tid, byte[] jpeg) {
		JsonObject row = store.find("avatars", "tid", tid);
		if (row == null) {
			row = new JsonObject();
			row.addProperty("tid", tid);
			store.table("avatars").add(row);
		}
		row.addProperty("jpeg", Base64.getEncoder().encodeToString(jpeg));
	}

	/** A plain coloured square as a JPEG. */
	private static byte[] defaultAvatar() {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(0x3A7BC8));
		graphics.fillRect(0, 0, 96, 96);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static LocalDateTime eventTime(JsonObject report) {
		return LocalDateTime.parse(report.get("eventTime").getAsString(), EVENT_TIME);
	}

	/** The numbers of a date as the app sends it ("2026-11", "2026-11-1", "2026-11-12"), or null. */
	private static int[] dateParts(JsonObject body) {
		try {
			String[] parts = body.get("date").getAsString().split("-");
			int[] numbers = new int[parts.length];
			for (int i = 0; i < parts.length; i++) {
				numbers[i] = Integer.parseInt(parts[i].trim());
			}
			return numbers;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Owners only; a locate-now command makes the tracker report where it is now. */
	static Object command(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int access = call.store.ownerAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		int commandId = body.get("commandId").getAsInt();
		JsonObject command = new JsonObject();
		command.addProperty("tid", tid);
		command.addProperty("uid", call.uid());
		command.addProperty("commandId", commandId);
		call.store.table("commands").add(command);
		List<JsonObject> reports = LocationApi.reports(call.store, tid);
		if (commandId == COMMAND_LOCATE_NOW && !reports.isEmpty()) {
			JsonObject report = reports.get(0).deepCopy();
			ZoneOffset zone = ZoneOffset.ofTotalSeconds(report.get("timeZoneOffset").getAsInt() * 60);
			report.addProperty("lid", call.store.nextId("locations", "lid"));
			report.addProperty("eventTime", LocalDateTime.now(zone).format(EVENT_TIME));
			report.addProperty("hasAlertingEvents", 0);
			call.store.table("locations").add(report);
		}
		return Store.code(Store.SUCCESS_GENERAL);
	}

	/** The days of the month with reports, and those with pending alerts. */
	static Object readDays(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int access = call.store.locationAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		int[] date = dateParts(body);
		if (date == null || date.length < 2 || date[1] < 1 || date[1] > 12) {
			return Store.code(Store.ERROR_WRONG_FORMAT);
		}
		TreeSet<Integer> locDays = new TreeSet<Integer>();
		for (JsonObject report : LocationApi.reports(call.store, tid)) {
			LocalDateTime time = eventTime(report);
			if (time.getYear() == date[0] && time.getMonthValue() == date[1]) {
				locDays.add(time.getDayOfMonth());
			}
		}
		TreeSet<Integer> alertDays = new TreeSet<Integer>();
		for (JsonObject alert : pendingAlerts(call.store, tid)) {
			LocalDateTime time = eventTime(call.store.find("locations", "lid", alert.get("lid").getAsLong()));
			if (time.getYear() == date[0] && time.getMonthValue() == date[1]) {
				alertDays.add(time.getDayOfMonth());
			}
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("locDays", Store.GSON.toJsonTree(locDays));
		reply.add("alertDays", Store.GSON.toJsonTree(alertDays));
		return reply;
	}

	/** One day's reports, newest first, a page of them. */
	static Object readHistorical(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int access = call.store.locationAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		int[] date = dateParts(body);
		LocalDate day;
		try {
			day = LocalDate.of(date[0], date[1], date[2]);
		} catch (RuntimeException e) {
			return Store.code(Store.ERROR_WRONG_FORMAT);
		}
		List<JsonObject> reports = new ArrayList<JsonObject>();
		for (JsonObject report : LocationApi.reports(call.store, tid)) {
			if (eventTime(report).toLocalDate().equals(day)) {
				reports.add(report);
			}
		}
		return LocationApi.pageReply(call.store, reports, body);
	}

	/** The pending alerts, newest first, each with its report. */
	static Object readAlerts(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int access = call.store.locationAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		int offset = body.has("offset") ? body.get("offset").getAsInt() : 0;
		JsonArray locations = new JsonArray();
		for (JsonObject alert : LocationApi.page(pendingAlerts(call.store, tid), offset,
				body.get("maxAlerts").getAsInt())) {
			JsonObject location = LocationApi.locationData(call.store,
					call.store.find("locations", "lid", alert.get("lid").getAsLong()));
			location.add("aid", alert.get("aid"));
			JsonObject item = new JsonObject();
			item.add("aid", alert.get("aid"));
			item.add("location", location);
			locations.add(item);
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.add("locations", locations);
		return reply;
	}

	/** Clears the tracker's pending alerts from minAid to maxAid. */
	static Object clearAlerts(Call call) {
		JsonObject body = call.json();
		int tid = body.get("tid").getAsInt();
		int access = call.store.locationAccess(call, tid);
		if (access != Store.SUCCESS_GENERAL) {
			return Store.code(access);
		}
		int minAid = body.get("minAid").getAsInt();
		int maxAid = body.get("maxAid").getAsInt();
		int cleared = 0;
		for (JsonObject alert : pendingAlerts(call.store, tid)) {
			int aid = alert.get("aid").getAsInt();
			if (aid >= minAid && aid <= maxAid) {
				alert.addProperty("cleared", true);
				cleared++;
			}
		}
		JsonObject reply = Store.code(Store.SUCCESS_GENERAL);
		reply.addProperty("noClearedAlerts", cleared);
		return reply;
	}

	/** The tracker's avatar for members who see the tracker; the default picture otherwise. */
	static Object readAvatar(Call call) {
		int tid;
		try {
			tid = Integer.parseInt(call.param("tid"));
		} catch (RuntimeException e) {
			return defaultAvatar();
		}
		JsonObject tracker = call.store.tracker(tid);
		if (tracker == null || call.member() == null || !call.store.canSee(tracker, call.uid())) {
			return defaultAvatar();
		}
		return avatar(call.store, tid);
	}
}
