package com.oblerel.volley.utils;

import android.os.Bundle;

public class VolleyReqFactory {

	private static VolleyHttpReq volleyHttpReq;

	/**
	 * Fills the shared request instance; callers must not keep it across
	 * requests.
	 * 
	 * @param httpMethod
	 * @param httpReqData
	 * @param reqUrl
	 * @param reqContentType
	 * @param isCachable
	 * @return
	 */
	public static final VolleyHttpReq getHttpReq(String httpMethod,
			byte[] httpReqData, String reqUrl, String reqContentType,
			boolean isCachable) {
		if (volleyHttpReq == null) {
			volleyHttpReq = new VolleyHttpReq();
		}

		volleyHttpReq.setHttpMethod(httpMethod);
		volleyHttpReq.setHttpReqData(httpReqData);
		volleyHttpReq.setReqUrl(reqUrl);
		volleyHttpReq.setReqContentType(reqContentType);
		volleyHttpReq.setCachable(isCachable);

		return volleyHttpReq;
	}

	/**
	 * Fills the shared request instance, including the options bundle.
	 * 
	 * @param httpMethod
	 * @param httpReqData
	 * @param reqUrl
	 * @param reqContentType
	 * @param opts
	 * @param isCacheable
	 * @return
	 */
	public static final VolleyHttpReq getHttpReq(String httpMethod,
			byte[] httpReqData, String reqUrl, String reqContentType,
			Bundle opts, boolean isCacheable) {
		if (volleyHttpReq == null) {
			volleyHttpReq = new VolleyHttpReq();
		}

		volleyHttpReq.setHttpMethod(httpMethod);
		volleyHttpReq.setHttpReqData(httpReqData);
		volleyHttpReq.setReqUrl(reqUrl);
		volleyHttpReq.setReqContentType(reqContentType);
		volleyHttpReq.setOpts(opts);
		volleyHttpReq.setCachable(isCacheable);

		return volleyHttpReq;
	}

}
