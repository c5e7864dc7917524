/*
 * Handles Volley request failures by logging them and, for some cases, showing a toast and opening
 * the login screen as a new task from the application context. A message containing
 * "authentication" is checked first and always leads to the login screen. Otherwise the branch is
 * picked by error type. Timeout, plain network and parse errors are only logged. No-connection,
 * auth and server errors show a toast and go to the login screen.
 */
package com.oblerel.volley.utils;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.oblerel.activity.other.ActLogin;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;

public class VolleyRspErrorHanlder implements Response.ErrorListener
{
	private static final String TAG = "VolleyRspErrorHanlder";

	@Override
	public void onErrorResponse(VolleyError error)
	{
		Log.d(TAG, "VolleyRspErrorHanlder");
		Intent intent;

		// Volley reports a 401 with no WWW-Authenticate header only through the message text, so
		// it is checked before the type tests and returns early.
		if (error.getMessage() != null)
		{
			Log.d(TAG, error.getMessage());
			// A 401 without a WWW-Authenticate header only shows up in the message
			if (error.getMessage().contains("authentication"))
			{
				Log.d(TAG, "VolleyRspErrorHanlder,statusCode:401,miss the WWW-Authenticate header in response");
				Toast.makeText(MobileTrackerClient.getInstance(), HttpStatusTable.getStatusDescription(401), Toast.LENGTH_SHORT).show();
				intent = new Intent(MobileTrackerClient.getInstance(), ActLogin.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MobileTrackerClient.getInstance().startActivity(intent);
				return;
			}
		}

		// The order matters, because in Volley NoConnectionError is a subclass of NetworkError.
		// Testing NetworkError first would send no-connection failures to the log-only branch.
		if (error instanceof TimeoutError)
		{
			Log.d(TAG, "TimeoutError");
		}
		else if (error instanceof NoConnectionError)
		{
			Log.d(TAG, "NoConnectionError");
			intent = new Intent(MobileTrackerClient.getInstance(), ActLogin.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MobileTrackerClient.getInstance().startActivity(intent);

			// A no-connection failure usually has no response, so the toast falls back to fixed
			// text; when there is one, its status code chooses the description.
			if (error.networkResponse == null)
			{
				Log.d(TAG, "error.networkResponse");
				Toast.makeText(MobileTrackerClient.getInstance(), "NoConnectionError", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(MobileTrackerClient.getInstance(), HttpStatusTable.getStatusDescription(error.networkResponse.statusCode),
						Toast.LENGTH_SHORT).show();
			}
		}
		else if (error instanceof AuthFailureError)
		{
			Log.d(TAG, "AuthFailureError");
			Log.d(TAG, new StringBuffer("AuthFailureError,").append("StatusCode:").append(error.networkResponse.statusCode).toString());
			// The toast text comes from HttpStatusTable by the reply's status code, for example
			// 401 or 403.
			Toast.makeText(MobileTrackerClient.getInstance(), HttpStatusTable.getStatusDescription(error.networkResponse.statusCode),
					Toast.LENGTH_SHORT).show();
			intent = new Intent(MobileTrackerClient.getInstance(), ActLogin.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MobileTrackerClient.getInstance().startActivity(intent);

		}
		else if (error instanceof ServerError)
		{
			Log.d(TAG, new StringBuffer("ServerError,").append("StatusCode:").append(error.networkResponse.statusCode).toString());
			Log.d(TAG, "ServerError");
			Log.d(TAG, new StringBuffer("ServerError,").append("StatusCode:").append(error.networkResponse.statusCode).toString());
			Toast.makeText(MobileTrackerClient.getInstance(), HttpStatusTable.getStatusDescription(error.networkResponse.statusCode),
					Toast.LENGTH_SHORT).show();
			intent = new Intent(MobileTrackerClient.getInstance(), ActLogin.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MobileTrackerClient.getInstance().startActivity(intent);

		}
		else if (error instanceof NetworkError)
		{
			// Reached only by NetworkError types other than NoConnectionError; no toast and no
			// navigation.
			Log.d(TAG, "NetworkError");
		}
		else if (error instanceof ParseError)
		{
			Log.d(TAG, "ParseError");
		}
	}

}
