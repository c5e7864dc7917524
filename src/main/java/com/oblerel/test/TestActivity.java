/*
 * Manual test screen, built in code, that drives the HTTP service from buttons. Each button builds
 * a VolleyHttpReq with VolleyReqFactory, wraps it with the shared HttpRspReceiver in a service
 * intent and starts the service. Replies come back to onHttpResultReceive, which picks its
 * handling by the response URL. The CSRF reply is saved to preferences, and the avatar reply is
 * decoded into bm. The upload button later writes bm to a cache file and sends that file as a
 * multipart body, so the avatar must be read first for the upload to carry image data.
 */
package com.oblerel.test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblerel.data.tracker.AppLoginAccount;
import com.oblerel.data.tracker.ReadTrackerBrief;
import com.oblerel.data.tracker.RspReadBriefTrackerInfo;
import com.oblerel.data.tracker.RspResult;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IHttpResultReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.PrefsUtil;
import com.oblerel.utils.ServerUtil;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyHttpRsp;
import com.oblerel.volley.utils.VolleyReqFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class TestActivity extends Activity implements IHttpResultReceiver
{
	private static final String TAG	= "TestActivity";
	
	LinearLayout	mLinearLayout;
	Button	mBtn;
	Button mBtn2;
	Button mBtn3;
	Button mBtn4;
	Button mBtn5;
	Button mBtn6;
	Button mBtn7;
	
	
	TextView mTv;
	ImageView mIV;
	
	Bitmap bm;
	
	/**
	 * One receiver serves every button, which is why replies are told apart only by their URL.
	 */
	private HttpRspReceiver	mHttpRspReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		PrefsUtil.setPrefs(IPCConstants.PREF_IS_EVER_GET_TOKE,IPCConstants.PREF_NO);
		
		mLinearLayout	=	new	LinearLayout(this);
		mBtn	= new Button(this);
		mBtn2	= new Button(this);
		mBtn3	= new Button(this);
		mBtn4	= new Button(this);
		mBtn5	= new Button(this);
		mBtn6	= new Button(this);
		mBtn7	= new Button(this);
		
		mTv	=	new TextView(this);
		mIV	=	new ImageView(this);
		// The image view is fixed at 480 by 480 pixels, whatever the size of the decoded avatar.
		mIV.setLayoutParams(new ViewGroup.LayoutParams(480, 480));
		mBtn.setText("Get CSRF TOKEN");
		mBtn2.setText("Login");
		mBtn3.setText("ReadTrackerBrief");
		mBtn4.setText("Read Avatar Image");
		mBtn5.setText("Upload Avatar Image");
		mBtn7.setText("ReadTrackerDetailed");
		
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.addView(mBtn);
		mLinearLayout.addView(mBtn2);
		mLinearLayout.addView(mBtn3);
		mLinearLayout.addView(mBtn4);
		mLinearLayout.addView(mBtn5);
		mLinearLayout.addView(mBtn6);
		mLinearLayout.addView(mBtn7);
		mLinearLayout.addView(mTv);
		mLinearLayout.addView(mIV);
		
		setContentView(mLinearLayout);
        
        	// The Handler is created here on the main thread, so it is bound to the main looper.
        	mHttpRspReceiver	= new	HttpRspReceiver(new	Handler());
        	mHttpRspReceiver.setIHttpResultReceiverListener(this);
        	
        	mBtn.setOnClickListener(   new   View.OnClickListener()
	        {
				@Override
				public   void   onClick(View v)
				{
					// This is a GET for the CSRF token with a one-space body and a
					// "text/javascript" content type.
					VolleyHttpReq	volleyHttpReq =VolleyReqFactory.getHttpReq(IPCConstants.HTTP_GET, new String(" ").getBytes(), Urls.READ_CSRF_TOKEN, "text/javascript", false);
					Intent mHttpIntent = HttpIntentFactory.getHttpServiceIntent(volleyHttpReq, mHttpRspReceiver);
					startService(mHttpIntent);
					
					// This logs the body length, which is 1 for the single space in the usual
					// default charsets.
					Log.d(TAG,""+volleyHttpReq.getHttpReqData().length);
				}
			});

        	mBtn2.setOnClickListener(   new   View.OnClickListener()
	        {
				@Override
				public   void   onClick(View v)
				{
					AppLoginAccount  mAppLoginAccount	=	new AppLoginAccount();
					mAppLoginAccount.setUserName("demo_user");
					mAppLoginAccount.setPassword("YOUR_PASSWORD");
					mAppLoginAccount.setDevice(IPCConstants.ANDROID_DEVICE);
					mAppLoginAccount.setVersion(android.os.Build.VERSION.RELEASE);
					
					// The login body is the account object serialized by Gson, and the version
					// field holds the device's Android release string.
					VolleyHttpReq	volleyHttpReq =VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mAppLoginAccount).getBytes(), Urls.LOGIN, IPCConstants.CONTENT_TYPE_JSON, false);
					Intent mHttpIntent = HttpIntentFactory.getHttpServiceIntent(volleyHttpReq, mHttpRspReceiver);
					startService(mHttpIntent);
				}
			});
        	
        	mBtn3.setOnClickListener(   new   View.OnClickListener()
	        {
				@Override
				public   void   onClick(View v)
				{
					ReadTrackerBrief mReadTrackerBrief = new ReadTrackerBrief();
					mReadTrackerBrief.type = 0;
					
					// The body is the Gson JSON of the brief-read request, sent as a JSON POST.
					VolleyHttpReq	volleyHttpReq =VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, new Gson().toJson(mReadTrackerBrief).getBytes(), Urls.READ_TRACKER_BRIEF, IPCConstants.CONTENT_TYPE_JSON, false);
					Intent mHttpIntent = HttpIntentFactory.getHttpServiceIntent(volleyHttpReq, mHttpRspReceiver);
					startService(mHttpIntent);
				}
			});
        	
        	mBtn4.setOnClickListener(   new   View.OnClickListener()
	        {
				@Override
				public   void   onClick(View v)
				{
					// The tracker id 10 is appended to the avatar URL, which is why
					// onHttpResultReceive matches this reply with contains instead of
					// equalsIgnoreCase.
					VolleyHttpReq	volleyHttpReq =VolleyReqFactory.getHttpReq(IPCConstants.HTTP_GET, "".getBytes(), Urls.READ_TRACKER_AVATAR+String.valueOf(10), "", false);
					Intent mHttpIntent = HttpIntentFactory.getHttpServiceIntent(volleyHttpReq, mHttpRspReceiver);
					startService(mHttpIntent);
				}
			});
        	
        	mBtn5.setOnClickListener(   new   View.OnClickListener()
	        {
				@Override
				public   void   onClick(View v)
				{
					// This writes bm, the bitmap set by a prior "Read Avatar Image" reply, to
					// cacheDir/myAvatar10.jpeg at JPEG quality 80. Without one the file is left empty.
					String newPath	=	getCacheDir().toString();
					String fileName	=	new	StringBuffer().append(IPCConstants.AVATAR_FILE_NAME).append(10).append(".jpeg").toString();
					
					Log.d(TAG,newPath);
					
					File mFile	=	new	File(newPath,fileName);
					
					try 
					{
						// Opening the stream creates or truncates the file, so the file exists
						// even when bm is null, and the service then reads it as a zero-length
						// image.
						FileOutputStream out	=	new	FileOutputStream(mFile);
						if (bm != null)
						{
							Log.d(TAG,String.valueOf(bm.compress(Bitmap.CompressFormat.JPEG, 80, out)));
						}
						out.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					
					// VolleyHttpService reads these two options to build the multipart body;
					// because opts is present, the service replaces the one-space body passed
					// below.
					Bundle	opts = new Bundle();
					opts.putString(IPCConstants.TRACKER_ID, "10");
					opts.putString(IPCConstants.FILE_PATH, mFile.getPath());
					
					VolleyHttpReq	volleyHttpReq =VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST_MUTI_PART, " ".getBytes(), Urls.UPLOAD_AVATAR_IMG,IPCConstants.CONTENT_TYPE_IMG, opts, false);
					Intent mHttpIntent = HttpIntentFactory.getHttpServiceIntent(volleyHttpReq, mHttpRspReceiver);
					startService(mHttpIntent);
				}
			});
        	
        	mBtn6.setText("Get Test");
        	mBtn6.setOnClickListener(   new   View.OnClickListener()
	        {
				@Override
				public   void   onClick(View v)
				{
					// This only inspects test_image.jpg in the root of external storage and sends
					// nothing.
					File file = new File(Environment.getExternalStorageDirectory(),"test_image.jpg");
					Log.d(TAG,file.getPath());
					Log.d(TAG,file.getAbsolutePath());
					if(file.exists())
					{
						Log.d(TAG,"exist");
						
						// read only the image bounds, without decoding pixels
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(file.getPath(), option);
						Log.d(TAG,new StringBuffer().append("outHeight").append(option.outHeight).toString());
						Log.d(TAG,new StringBuffer().append("outWidth").append(option.outWidth).toString());
						// This logs the pixel count from the decoded bounds; a 640 by 480 image
						// logs 307200.
						Log.d(TAG,""+option.outHeight*option.outWidth);
				    	
					}
					else
					{
						Log.d(TAG,"not exist");
					}
					
				}
			});
	        
	        mTv.setText(PrefsUtil.readPrefs(IPCConstants.PREF_IS_EVER_GET_TOKE));
	        
	        mBtn7.setText("ReadTrackerDetailed");
	        mBtn7.setOnClickListener(   new   View.OnClickListener()
	        {
				@Override
				public   void   onClick(View v)
				{
					Log.d(TAG,"mBtn7");
				}
			});

	}

	@Override
	public void onHttpResultReceive(int resultCode, Bundle resultData)
	{
		// The reply arrives as a parcel under HTTP_RSP, and the checks below are independent ifs
		// keyed on the URL it reports.
		VolleyHttpRsp volleyHttpRsp	=	resultData.getParcelable(IPCConstants.HTTP_RSP);
		
		Log.d(TAG,volleyHttpRsp.getWhichUrl());
		
		if (volleyHttpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_CSRF_TOKEN))
		{
			Log.d(TAG,"READ_CSRF_TOKEN");
			mTv.setMovementMethod(new ScrollingMovementMethod()); 
			// The body is decoded with the default charset and passed through ServerUtil.getToken;
			// the same result is shown in the text view and stored under PREF_CSRF_TOKEN.
			String	token	=	new String(volleyHttpRsp.getRspData());
			mTv.setText(ServerUtil.getToken(token));
			PrefsUtil.setPrefs(IPCConstants.PREF_CSRF_TOKEN, ServerUtil.getToken(token));
			Log.d(TAG,"PREF_TOKEN stored");
		}
		
		if (volleyHttpRsp.getWhichUrl().contains(Urls.READ_TRACKER_AVATAR))
		{
			Log.d(TAG,"READ_TRACKER_AVATAR");
			// decodeByteArray returns null for bytes it cannot decode, which leaves bm null, so a
			// later upload sends an empty file.
			bm = BitmapFactory.decodeByteArray(volleyHttpRsp.getRspData(), 0, volleyHttpRsp.getRspData().length);
			mIV.setImageBitmap(bm);
		}
		
		if (volleyHttpRsp.getWhichUrl().equalsIgnoreCase(Urls.READ_TRACKER_BRIEF))
		{
			Log.d(TAG,"READ_TRACKER_BRIEF");
			// The JSON text is decoded with the platform default charset before Gson parses it.
			String	reading	=	new	String(volleyHttpRsp.getRspData(),
			Charset.defaultCharset());
			Log.d(TAG,reading);
			
			RspResult rspResult = new Gson().fromJson(reading, RspResult.class);
			Log.d(TAG,""+rspResult.getResult());
			
			// The same JSON text is parsed twice, once into RspResult for its result code and once
			// into the brief tracker info type.
			RspReadBriefTrackerInfo mRspReadBriefTrackerInfo = new Gson().fromJson(reading, RspReadBriefTrackerInfo.class);
			
			
		}
		
	}
}
