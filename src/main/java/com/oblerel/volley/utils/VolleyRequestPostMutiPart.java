/*
 * Posts a multipart form body held in the VolleyHttpReq and passes the reply to a ResultReceiver
 * as JSON with code 0. The content type sends a fixed boundary constant, so the body bytes have to
 * be split with that same boundary. Unlike the GET and POST requests, it saves no cookie from the
 * reply and sends no Accept-Language header.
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

import java.util.HashMap;
import java.util.Map;

public class VolleyRequestPostMutiPart extends Request<byte[]>
{
	private static final String TAG = VolleyRequestPostMutiPart.class.getSimpleName();

	VolleyHttpReq volleyHttpReq;
	private ResultReceiver resultReceiver;

	public VolleyRequestPostMutiPart(VolleyHttpReq volleyHttpReq, ResultReceiver resultReceiver, VolleyRspErrorHanlder mVolleyResponsErrorHanlder)
	{
		super(Method.POST, new StringBuffer(ServerUtil.getServerDN()).append(volleyHttpReq.getReqUrl()).toString(), mVolleyResponsErrorHanlder);
		this.volleyHttpReq = volleyHttpReq;
		this.resultReceiver = resultReceiver;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response)
	{
		// No Set-Cookie handling here, so the stored session id is left as it was.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response)
	{
		VolleyHttpRsp volleyHttpRsp;
		Bundle mBundle = new Bundle();

		Log.d(TAG, new StringBuffer("Post MutiPart Request to:").append(volleyHttpReq.getReqUrl()).toString());
		Log.d(TAG, new StringBuffer("Response from:").append(this.getClass()).toString());
		Log.d(TAG, new StringBuffer("Response data:").append(new String(response)).toString());

		// The image type passed to the constructor is replaced on the next line, so the delivered
		// type is always JSON.
		volleyHttpRsp = new VolleyHttpRsp(volleyHttpReq.getReqUrl(), response, IPCConstants.CONTENT_TYPE_IMG);
		volleyHttpRsp.setRspContentType(IPCConstants.CONTENT_TYPE_JSON);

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

		return headers;
	}

	@Override
	public byte[] getBody() throws AuthFailureError
	{
		return volleyHttpReq.getHttpReqData();
	}

	@Override
	public String getBodyContentType()
	{
		// The multipart standard requires the boundary in this header to equal the separator used
		// inside the body.
		return new StringBuffer("multipart/form-data;boundary=").append(IPCConstants.HTTP_MULTIPART_BOUNDARY).toString();
	}

}
