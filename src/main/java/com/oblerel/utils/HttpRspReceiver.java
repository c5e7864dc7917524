/*
 * Forwards each ResultReceiver result, on the constructor's handler, to an IHttpResultReceiver
 * listener, which must be set before any result arrives.
 */
package com.oblerel.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class HttpRspReceiver extends ResultReceiver {

	IHttpResultReceiver mHttpResultReceiver;
	
	public HttpRspReceiver(Handler handler) {
		super(handler);
	}

	public void setIHttpResultReceiverListener(IHttpResultReceiver httpResultReceiver) {
		mHttpResultReceiver = httpResultReceiver;
	}
	
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    	mHttpResultReceiver.onHttpResultReceive(resultCode, resultData);
    }
}
