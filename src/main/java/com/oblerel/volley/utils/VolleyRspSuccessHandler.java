/*
 * A success listener whose onResponse ignores the bytes; the request classes deliver replies
 * themselves through a ResultReceiver.
 */
package com.oblerel.volley.utils;

import com.android.volley.Response;

public class VolleyRspSuccessHandler implements Response.Listener<byte[]>
{
	/**
	 * Set only through setReqUrl; onResponse does not read it.
	 */
	String reqUrl;
	
	@Override
	public void onResponse(byte[] response)
	{
	}
	
	public void setReqUrl(String reqUrl){
		this.reqUrl = reqUrl; 
	}

}
