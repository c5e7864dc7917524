/*
 * Sends an HTTP GET to the server domain plus a request path and passes the raw reply bytes back
 * to the caller through a ResultReceiver. Volley calls parseNetworkResponse first. For the
 * token-read path, it stores any Set-Cookie value as the session id. getHeaders reads that value
 * back on every later request. deliverResponse then wraps the bytes in a VolleyHttpRsp, tags it
 * with a content type chosen from the path, and sends it with result code 0.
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

public class VolleyRequestGet extends Request<byte[]>
{

	private static final String TAG = "VolleyRequestGet";

	VolleyHttpReq volleyHttpReq;
	private ResultReceiver resultReceiver;

	public VolleyRequestGet(VolleyHttpReq volleyHttpReq, ResultReceiver resultReceiver, Response.ErrorListener mVolleyResponseErrorHanlder)
	{
		// The full URL is the server domain followed by the path, while volleyHttpReq keeps only
		// the path, and that is what the content-type and cookie checks compare against.
		super(Method.GET, new StringBuffer(ServerUtil.getServerDN()).append(volleyHttpReq.getReqUrl()).toString(), mVolleyResponseErrorHanlder);
		this.resultReceiver = resultReceiver;
		this.volleyHttpReq = volleyHttpReq;
	}

	@Override
	protected void deliverResponse(byte[] mResult)
	{
		Log.d(TAG, new StringBuffer("Get Request to:").append(volleyHttpReq.getReqUrl()).toString());
		Log.d(TAG, new StringBuffer("Get Request data:").append(volleyHttpReq.getHttpReqData() == null ? null : new String(volleyHttpReq.getHttpReqData())).toString());
		Log.d(TAG, new StringBuffer("Response from:").append(volleyHttpReq.getReqUrl()).toString());
		Log.d(TAG, new StringBuffer("Response data:").append(new String(mResult)).toString());

		VolleyHttpRsp volleyHttpRsp;
		Bundle mBundle = new Bundle();

		volleyHttpRsp = new VolleyHttpRsp(volleyHttpReq.getReqUrl(), mResult, null);
		// The token path needs an exact, case-insensitive match to be tagged JavaScript. The
		// avatar path only has to appear somewhere in the request path, so a path with extra text
		// after it is still tagged as an image. Every other path is tagged JSON.
		if (volleyHttpReq.getReqUrl().equalsIgnoreCase(Urls.READ_CSRF_TOKEN))
		{
			volleyHttpRsp.setRspContentType(IPCConstants.CONTENT_TYPE_JAVASCRIPT);
		}
		else if (volleyHttpReq.getReqUrl().indexOf(Urls.READ_TRACKER_AVATAR) != -1)
		{
			volleyHttpRsp.setRspContentType(IPCConstants.CONTENT_TYPE_IMG);
		}
		else
		{
			volleyHttpRsp.setRspContentType(IPCConstants.CONTENT_TYPE_JSON);
		}

		mBundle.putParcelable(IPCConstants.HTTP_RSP, volleyHttpRsp);
		// Successes are always sent with code 0; failures never reach this method and go to the
		// error listener instead.
		resultReceiver.send(0, mBundle);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Requested-With", "ObleRel GpsGuardian Project");
		// Both values are read from preferences on each request, so a session cookie saved by an
		// earlier token or login reply is picked up without rebuilding the request.
		headers.put("i", PrefsUtil.readPrefs(IPCConstants.PREF_CSRF_TOKEN));
		headers.put("Cookie", PrefsUtil.readPrefs(IPCConstants.PREF_SESSION_ID));
		headers.put("Accept-Language", "zh-TW,zh;q=0.8,en-US;q=0.6,en;q=0.4,zh-CN;q=0.2");
		return headers;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response)
	{
		Log.d(TAG, response.statusCode + "");
		// The token request hands out the session cookie used by later requests
		if (volleyHttpReq.getReqUrl().equalsIgnoreCase(Urls.READ_CSRF_TOKEN) && response.headers.get("Set-Cookie") != null)
		{
			PrefsUtil.setPrefs(IPCConstants.PREF_SESSION_ID, response.headers.get("Set-Cookie"));
		}

		// The cache entry is derived from the reply's own headers; the body bytes are passed on
		// unchanged.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public String getUrl()
	{
		return super.getUrl();
	}

}
