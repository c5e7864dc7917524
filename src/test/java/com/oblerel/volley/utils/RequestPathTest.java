/*
 * Sends requests along the app's own path: VolleyReqFactory builds one, HttpIntentFactory wraps it
 * with an HttpRspReceiver into a service intent, and the receiver's listener collects each
 * VolleyHttpRsp in replies. send() starts one request, waits until replies grows and returns the
 * new entry, so calls must run one at a time. The test fetches a token, then logs in twice with
 * one account.
 */
package com.oblerel.volley.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.oblerel.data.tracker.AppLoginAccount;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.host.Host;
import com.oblerel.host.StandIn;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.PrefsUtil;
import com.oblerel.utils.ServerUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A request from the app's factories through VolleyHttpService and back through HttpRspReceiver. */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {

	@Rule
	public final StandIn server = new StandIn();
	private final List<VolleyHttpRsp> replies = new ArrayList<>();
	private HttpRspReceiver receiver;

	@Before
	public void setUp() throws Exception {
		receiver = new HttpRspReceiver(new Handler(Looper.getMainLooper()));
		// The listener takes the response from the result bundle under "HTTP_RSP"; replies is the
		// only state send() reads.
		receiver.setIHttpResultReceiverListener((code, data) -> replies.add(data.getParcelable("HTTP_RSP")));
	}

	private VolleyHttpRsp send(String method, byte[] body, String url) {
		int before = replies.size();
		RuntimeEnvironment.getApplication().startService(HttpIntentFactory.getHttpServiceIntent(
				VolleyReqFactory.getHttpReq(method, body, url, "application/json; charset=UTF-8", false),
				receiver));
		// Recording the size before starting lets the wait tell this reply from earlier ones.
		Host.waitFor(() -> replies.size() > before);
		return replies.get(before);
	}

	private int login(String userName, String password) {
		AppLoginAccount account = new AppLoginAccount();
		account.setUserName(userName);
		account.setPassword(password);
		account.setDevice(2);
		VolleyHttpRsp rsp = send("POST", new Gson().toJson(account).getBytes(), "/app/login.do");
		assertEquals("/app/login.do", rsp.getWhichUrl());
		// The reply body is JSON read as RspResult, so login returns its result code for the test
		// to compare.
		return new Gson().fromJson(new String(rsp.getRspData()), RspResult.class).getResult();
	}

	@Test
	public void tokenThenLoginWithGoodAndWrongPassword() {
		// A request without a body goes through as well.
		VolleyHttpRsp token = send("GET", null, "/token");
		assertEquals("application/javascript", token.getRspContentType());
		assertFalse(ServerUtil.getToken(new String(token.getRspData())).isEmpty());
		// Fetching the token must also leave a non-empty session id in the preferences.
		assertFalse(PrefsUtil.readPrefs("PREF_SESSION_ID").isEmpty());

		assertEquals(RspResult.SUCCESS_LOGIN, login("demo01", "pass01"));
		assertEquals(RspResult.ERROR_PASSWORD_NOT_MATCHED, login("demo01", "wrong1"));
	}
}
