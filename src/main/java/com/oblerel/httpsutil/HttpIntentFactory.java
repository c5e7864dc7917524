/*
 * Builds the Intent that starts VolleyHttpService with an HTTP request and the receiver for its
 * response. It uses the MobileTrackerClient instance as the context, so it works only after that
 * Application's onCreate has run.
 */
package com.oblerel.httpsutil;

import android.content.Intent;

import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.service.VolleyHttpService;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.volley.utils.VolleyHttpReq;

public class HttpIntentFactory {

    /**
     * All calls share one Intent. Each call overwrites its extras and class and returns the same
     * object.
     */
    private static Intent httpServiceIntent;

    public static Intent getHttpServiceIntent(VolleyHttpReq httpReq,HttpRspReceiver mHttpRspReceiver) {
        if (httpServiceIntent == null) {
            httpServiceIntent = new Intent();
        }

        httpServiceIntent.putExtra(IPCConstants.HTTP_REQ, httpReq);
        httpServiceIntent.putExtra(IPCConstants.HTTP_RESLUT_RECEIVER,
                mHttpRspReceiver);
        httpServiceIntent.setClass(MobileTrackerClient.getInstance(),
                VolleyHttpService.class);

        return httpServiceIntent;
    }

}
