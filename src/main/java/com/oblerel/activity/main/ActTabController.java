/*
 * Builds the tracker's tabbed screen, where each tab runs its own activity. Each tab is launched
 * with a copy of every extra from the intent that opened this one. The geofence tab is added only
 * when the extras mark the tracker as owned, and the status tab is selected at start.
 */
package com.oblerel.activity.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.oblerel.activity.tab.basic.ActTabTrackerBasic;
import com.oblerel.activity.tab.geofence.ActTabTrackerRange;
import com.oblerel.activity.tab.status.ActTabTrackerStatus;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.IPCConstants;

public class ActTabController extends TabActivity{

	private final String TAG = "ActTabController";
	
	private Intent mIntent;
	private TabHost mTabHost = null;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracker_main);
		Log.d(TAG,"onCreate");
		
		mIntent = getIntent();
		// The launching intent must carry extras. With none, bundle is null and the getBoolean
		// call below throws NullPointerException.
		Bundle bundle = mIntent.getExtras();				
		mTabHost = getTabHost();
		
		// Basic Setting Tab
		setupTab(bundle,ActTabTrackerBasic.class, "maintab1", getString(R.string.tab_trackerbasic),R.drawable.basic_f);

		// Geofence Setting Tab
		if(bundle.getBoolean(IPCConstants.IS_TRACKER_OWNED)){	    	
			// When this is skipped only two tabs exist, so tab positions differ between the two
			// cases.
			setupTab(bundle, ActTabTrackerRange.class, "maintab3", getString(R.string.tab_trackerrange),R.drawable.range_f);
		}
		
		// Status Setting Tab
		setupTab(bundle, ActTabTrackerStatus.class, "maintab4", getString(R.string.tab_trackerstatus),R.drawable.status_f);
		
		
		// Selecting by tag reaches the status tab whether two or three tabs were added.
		mTabHost.setCurrentTabByTag("maintab4");
		
	}

	private void setupTab(Bundle bundle, final Class<?> ccls, String tag, String title,Integer iconID)
	{
		Intent intent = new Intent(). setClass(ActTabController.this, ccls); 
		// If an instance of ccls is already running in the task, CLEAR_TOP closes the activities
		// above it instead of stacking a new instance.
		intent.addFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP); 
		intent.putExtras(bundle);
		
		View tabInclContView = LayoutInflater.from(this).inflate(R.layout.custom_tab_sub, null);
		ImageView tabImage = (ImageView) tabInclContView.findViewById(R.id.icon);
		TextView tabText = (TextView) tabInclContView.findViewById(R.id.text);
		
		// With a null iconID only the title is set, and the icon view keeps whatever the layout
		// gives it.
		if(iconID != null)
			tabImage.setImageResource(iconID);
		
		tabText.setText(title);
	
		// Tabs appear in call order, and setCurrentTabByTag finds a tab by the tag given here.
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabInclContView).setContent(intent));	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// These lifecycle overrides only log, so their calls can be traced.
		Log.d(TAG,"onResume");
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG,"onDestroy");
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG,"onStop");
		
	}
	
	public Handler hdlAPIHandler = new Handler() {
	};

}
