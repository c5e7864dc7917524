/*
 * Lazily creates one shared Volley request queue with a 128 KB (131072-byte) disk cache in a
 * volley folder under the app cache directory.
 */
package com.oblerel.volley.utils;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;

import java.io.File;

public class VolleyQueueFactory {

	private static RequestQueue requestQueue;
	private static final int MAX_CACHE_SIZE_BYTES = 128 * 1024; // 128KB Cache
	/**
	 * @return the instance
	 */
	public final static RequestQueue getRequestQueue() {
		
		if (requestQueue == null) {
			File cacheDir = new File(MobileTrackerClient.getInstance()
					.getCacheDir(), "volley");
			Cache cache = new DiskBasedCache(cacheDir, MAX_CACHE_SIZE_BYTES);
			// HurlStack sends requests over HttpURLConnection; the queue still needs start()
			// before it dispatches anything.
			Network network = new BasicNetwork(new HurlStack());
			// single network dispatcher thread
			requestQueue = new RequestQueue(cache, network, 1);
		}

		return requestQueue;
	}
}
