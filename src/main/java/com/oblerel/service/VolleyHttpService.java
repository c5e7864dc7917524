/*
 * Sends HTTP requests described by incoming intents through Volley, off the main thread. Each
 * start command posts its intent to a handler on a private HandlerThread. There, handleMessage
 * reads the VolleyHttpReq and the ResultReceiver from the extras, picks the request class by HTTP
 * method, applies the shared retry policy and adds the request to the queue from
 * VolleyQueueFactory. For multipart uploads it first builds the request body from the file named
 * in the request's options. Each request object is given the caller's ResultReceiver and the
 * shared error handler.
 */
package com.oblerel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.oblerel.utils.IPCConstants;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpUtil;
import com.oblerel.volley.utils.VolleyQueueFactory;
import com.oblerel.volley.utils.VolleyRequestGet;
import com.oblerel.volley.utils.VolleyRequestPost;
import com.oblerel.volley.utils.VolleyRequestPostMutiPart;
import com.oblerel.volley.utils.VolleyRspErrorHanlder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VolleyHttpService extends Service
{
	private static final String TAG					=	"VolleyHttpService";
	/**
	 * Per-attempt timeout in milliseconds, paired with Volley's default retry count and backoff
	 * multiplier in onCreate.
	 */
	private static final int TIMEOUT_MS				=	5000;
	private HttpServiceHandler mHttpServiceHandler;
	/**
	 * Overwritten by every message, as is mResultReceiver; both are written and read only inside
	 * handleMessage, on the handler thread.
	 */
	private VolleyHttpReq volleyHttpReq;
	private RequestQueue mRequestQueue;
	private VolleyRspErrorHanlder mVolleyResponsErrorHanlder;
	private DefaultRetryPolicy mDefaultRetryPolicy;
	private Looper mServiceLooper;
	private ResultReceiver mResultReceiver;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Returning null means clients cannot bind, so the service is reached only through
		// startService.
		return null;
	}
	
	//on first creation of the service, start a separate thread for handling requests
	public void onCreate()
	{
		super.onCreate();
		
		Log.d(TAG,"onCreate");
		
		HandlerThread datathread = new HandlerThread("ServiceStartArguments");
		datathread.start();
		// The looper is kept so that onDestroy can quit the background thread.
		mServiceLooper	= datathread.getLooper();
		
		mHttpServiceHandler	= new HttpServiceHandler(mServiceLooper);
		mVolleyResponsErrorHanlder = new VolleyRspErrorHanlder();
		
		mDefaultRetryPolicy = new DefaultRetryPolicy(TIMEOUT_MS,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		
		mRequestQueue = VolleyQueueFactory.getRequestQueue();
		mRequestQueue.start();
	}
	
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		
		// The intent travels in obj and the start id in arg1; the handler thread processes
		// messages one at a time, in arrival order.
		Message msg = mHttpServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mHttpServiceHandler.sendMessage(msg);
		// START_NOT_STICKY means the system does not recreate the service to redeliver intents if
		// the process is killed, so requests not yet handled are dropped.
		return START_NOT_STICKY;
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG,"onDestroy");
		// Pending messages are removed before the looper quits, so a request still waiting in the
		// handler is not queued after destroy.
		mHttpServiceHandler.removeCallbacksAndMessages(null);
		mServiceLooper.quit();
	}
	
	private final class HttpServiceHandler extends Handler
	{

		public HttpServiceHandler(Looper looper)
		{
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			volleyHttpReq =((Intent)msg.obj).getParcelableExtra(IPCConstants.HTTP_REQ);
			mResultReceiver = ((Intent)msg.obj).getParcelableExtra(IPCConstants.HTTP_RESLUT_RECEIVER);
			
			// These are three separate ifs with case-insensitive comparison; a method that matches
			// none of the constants queues nothing.
			if(volleyHttpReq.getHttpMethod().equalsIgnoreCase(IPCConstants.HTTP_GET))
			{
				Log.d(TAG,"HTTP_GET");
				VolleyRequestGet volleyGetRequest = (VolleyRequestGet)new VolleyRequestGet(volleyHttpReq,mResultReceiver,mVolleyResponsErrorHanlder).setRetryPolicy(mDefaultRetryPolicy);
				mRequestQueue.add(volleyGetRequest);
			}
			
			if(volleyHttpReq.getHttpMethod().equalsIgnoreCase(IPCConstants.HTTP_POST))
			{
				Log.d(TAG,"HTTP_POST");
				VolleyRequestPost volleyPostRequest = (VolleyRequestPost)new VolleyRequestPost(volleyHttpReq,mResultReceiver,mVolleyResponsErrorHanlder).setRetryPolicy(mDefaultRetryPolicy);
				mRequestQueue.add(volleyPostRequest);
			}
			
			if(volleyHttpReq.getHttpMethod().equalsIgnoreCase(IPCConstants.HTTP_POST_MUTI_PART))
			{
				Log.d(TAG,"HTTP_POST_MUTI_PART");
				
				// Without opts, the request is sent with whatever body the caller put in it.
				Bundle extraData = volleyHttpReq.getOpts();
				
				if (extraData!=null)
				{
					String	trackerID	=	extraData.getString(IPCConstants.TRACKER_ID);
					String path = extraData.getString(IPCConstants.FILE_PATH);
					
					File avatarfile = new File(path);
					// The buffer is sized from the file length cast to int; a 20,000-byte JPEG
					// gives a 20,000-byte array, while a missing file has length 0 and gives an
					// empty array.
					int size = (int) avatarfile.length();
					byte[] bytes = new byte[size];
					
					try 
					{
						
						BufferedInputStream buf = new BufferedInputStream(new FileInputStream(avatarfile));
						buf.read(bytes,0,bytes.length);
						buf.close();
					} 
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					
					ByteArrayOutputStream byteArrOut = new ByteArrayOutputStream(); 
					
					try 
					{
						// The body is written in this order: the tid form field, the avatarFile
						// part header with the image content type, the raw image bytes, then the
						// closing boundary text.
						byteArrOut.write(VolleyHttpUtil.getMutiPartBody("tid",trackerID));
						byteArrOut.write(VolleyHttpUtil.getMutiPartBody("avatarFile","avatarFile",IPCConstants.CONTENT_TYPE_IMG));
						byteArrOut.write(bytes);
						byteArrOut.write(VolleyHttpUtil.getEndofMutiPartBody().getBytes());
						byteArrOut.close();
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						// Because this runs in finally, the body is replaced by whatever was
						// written even if one of the writes threw.
						volleyHttpReq.setHttpReqData(byteArrOut.toByteArray());
						Log.d(TAG,new String (volleyHttpReq.getHttpReqData()));
					}
					
				}
				
				VolleyRequestPostMutiPart volleyRequestPostMutiPart = (VolleyRequestPostMutiPart)new VolleyRequestPostMutiPart(volleyHttpReq,mResultReceiver,mVolleyResponsErrorHanlder).setRetryPolicy(mDefaultRetryPolicy);
				mRequestQueue.add(volleyRequestPostMutiPart);
			}
			
		}
		
	}
	
	
}
