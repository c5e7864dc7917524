/*
 * Presses TestActivity's five buttons against a fresh StandIn server, one request each, and checks
 * what each leaves behind. The results checked are the token in preferences and on screen, a
 * logged-in read of trackers, a downloaded avatar bitmap, and an uploaded avatar file. Completion
 * is detected from the screen's log under the tag "TestActivity", where each reply's path is
 * logged. The upload is checked from the server side by reading the avatar back in a separate HTTP
 * session.
 */
package com.oblerel.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.utils.PrefsUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Rule
	public final StandIn server = new StandIn();

	@Test
	public void eachButtonsRequestIsAnsweredAndItsResultShownOrStored() throws Exception {
		TestActivity screen = Host.start(TestActivity.class, new Intent());
		screen.mBtn.performClick();
		waitForReply("/token");
		// The stored token is 32 characters long, and the same value is shown in the text view.
		assertEquals(32, PrefsUtil.readPrefs("PREF_TOKEN").length());
		assertEquals(PrefsUtil.readPrefs("PREF_TOKEN"), screen.mTv.getText().toString());

		// Logged in, the session reads the member's trackers (none) instead of failing.
		screen.mBtn2.performClick();
		// The login must finish before the read below, which needs the logged-in session.
		waitForReply("/app/login.do");
		screen.mBtn3.performClick();
		waitForReply("/read?ca=tracker&sb=device&tg=brief");
		List<String> logs = logs();
		// The entry logged two places after "READ_TRACKER_BRIEF" must be "0", matching a member
		// with no trackers.
		assertEquals("0", logs.get(logs.indexOf("READ_TRACKER_BRIEF") + 2));

		screen.mBtn4.performClick();
		waitForReply("/avatar?tid=10");
		assertNotNull(screen.bm);
		// The bitmap kept in the field is the very one shown in the image view.
		assertSame(screen.bm, ((BitmapDrawable) screen.mIV.getDrawable()).getBitmap());

		// The stand-in takes the file out of the multipart body: the owner now gets these bytes.
		screen.mBtn5.performClick();
		waitForReply("/service.do?ca=tracker&sb=device&tg=avatar");
		// The upload sends the avatar cached under this name, so its bytes are compared with what
		// the server then returns.
		byte[] file = Files.readAllBytes(new File(screen.getCacheDir(), "myAvatar10.jpeg").toPath());
		assertArrayEquals(file, avatarSeenByOwner());
	}

	@Test
	public void uploadBeforeAnyAvatarIsReadSendsAnEmptyFile() {
		TestActivity screen = Host.start(TestActivity.class, new Intent());
		screen.mBtn5.performClick();
		waitForReply("/service.do?ca=tracker&sb=device&tg=avatar");
		// With no avatar read first, the cached file has length 0, and the upload request is still
		// made.
		assertEquals(0, new File(screen.getCacheDir(), "myAvatar10.jpeg").length());
	}

	/** Waits until the screen has had the reply to the path (it logs each reply's path first). */
	private static void waitForReply(String path) {
		// Polls the log until the path appears, so the method returns only after that reply has
		// been handled.
		Host.waitFor(() -> logs().contains(path));
	}

	private static List<String> logs() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestActivity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** GET /avatar?tid=10 in a session of demo01, who owns tracker 10. */
	private static byte[] avatarSeenByOwner() throws IOException {
		HttpURLConnection token = open("/token");
		// Keeps only the name=value part before the first ";", which is what a Cookie header sends
		// back.
		String cookie = token.getHeaderField("Set-Cookie").split(";")[0];
		read(token);
		HttpURLConnection login = open("/app/login.do");
		login.setRequestProperty("Cookie", cookie);
		login.setDoOutput(true);
		try (OutputStream out = login.getOutputStream()) {
			// Logs the new session in as demo01 with a JSON body.
			out.write("{\"userName\":\"demo01\",\"password\":\"pass01\",\"device\":2}".getBytes(StandardCharsets.UTF_8));
		}
		read(login);
		// The same cookie carries the logged-in session to the avatar request.
		HttpURLConnection avatar = open("/avatar?tid=10");
		avatar.setRequestProperty("Cookie", cookie);
		return read(avatar);
	}

	private static HttpURLConnection open(String path) throws IOException {
		return (HttpURLConnection) new URL(System.getProperty("tracker.server") + path).openConnection();
	}

	private static byte[] read(HttpURLConnection connection) throws IOException {
		try (InputStream in = connection.getInputStream()) {
			// Reads the whole body; getInputStream throws for an error status, which fails the
			// test.
			return in.readAllBytes();
		}
	}
}
