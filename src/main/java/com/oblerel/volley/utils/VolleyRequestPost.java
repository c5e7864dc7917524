/*
 * Sends an HTTP POST whose body bytes and content type come straight from the VolleyHttpReq, with
 * the same token, cookie and language headers as the GET request. When the login path replies with
 * Set-Cookie, parseNetworkResponse saves that value as the session id, which getHeaders then sends
 * on every later request. deliverResponse wraps the reply as JSON and sends it to the
 * ResultReceiver with code 0.
 */
package com.oblerel.volley.utils;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.PrefsUtil;
import com.oblerel.utils.ServerUtil;
import com.oblerel.utils.Urls;

import java.util.HashMap;
import java.util.Map;

public class VolleyRequestPost extends Request<byte[]>
{
	private static final String TAG = "VolleyRequestPost";

	VolleyHttpReq volleyHttpReq;
	private ResultReceiver resultReceiver;

	public VolleyRequestPost(VolleyHttpReq volleyHttpReq, ResultReceiver resultReceiver, Response.ErrorListener mVolleyResponseErrorHanlder)
	{
		// The URL is built once here from the server domain and the path; the path alone is kept
		// for the login match in parseNetworkResponse.
		super(Method.POST, new StringBuffer(ServerUtil.getServerDN()).append(volleyHttpReq.getReqUrl()).toString(), mVolleyResponseErrorHanlder);
		this.volleyHttpReq = volleyHttpReq;
		this.resultReceiver = resultReceiver;

	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response)
	{
		// The login request hands out the session cookie used by later requests
		if (volleyHttpReq.getReqUrl().equalsIgnoreCase(Urls.LOGIN) && response.headers.get("Set-Cookie") != null)
		{
			// This overwrites any earlier session id, so the newest login cookie wins.
			PrefsUtil.setPrefs(IPCConstants.PREF_SESSION_ID, response.headers.get("Set-Cookie"));
		}

		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response)
	{
		Log.d(TAG, new StringBuffer("Post Request to:").append(volleyHttpReq.getReqUrl()).toString());
		Log.d(TAG, new StringBuffer("Post Request data :").append(volleyHttpReq.getHttpReqData() == null ? null : new String(volleyHttpReq.getHttpReqData())).toString());
		Log.d(TAG, new StringBuffer("Response from:").append(volleyHttpReq.getReqUrl()).toString());
		Log.d(TAG, new StringBuffer("Response data :").append(new String(response)).toString());

		VolleyHttpRsp volleyHttpRsp;
		Bundle mBundle = new Bundle();
		// Every POST reply is tagged JSON, whatever the path.
		volleyHttpRsp = new VolleyHttpRsp(volleyHttpReq.getReqUrl(), response, IPCConstants.CONTENT_TYPE_JSON);
		mBundle.putParcelable(IPCConstants.HTTP_RSP, volleyHttpRsp);

		resultReceiver.send(0, mBundle);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Requested-With", "ObleRel GpsGuardian Project");
		headers.put("i", PrefsUtil.readPrefs(IPCConstants.PREF_CSRF_TOKEN));
		headers.put("Cookie", PrefsUtil.readPrefs(IPCConstants.PREF_SESSION_ID));
		headers.put("Accept-Language", "zh-TW,zh;q=0.8,en-US;q=0.6,en;q=0.4,zh-CN;q=0.2");

		return headers;
	}

	@Override
	public byte[] getBody() throws AuthFailureError
	{
		// The bytes go out exactly as stored in the request object. Volley pairs them with the
		// type from getBodyContentType, so the two must describe the same encoding.
		return volleyHttpReq.getHttpReqData();
	}

	@Override
	public String getBodyContentType()
	{
		// The caller picks the content type when it builds the VolleyHttpReq, for example a form
		// or JSON type.
		return volleyHttpReq.getReqContentType();
	}

}
