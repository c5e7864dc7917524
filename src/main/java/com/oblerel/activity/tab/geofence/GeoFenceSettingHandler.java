/*
 * Handles taps on the geofence settings list and writes every edit straight into the shared
 * SettingItem list. A row tap opens a dialog to rename the fence, to choose a report mode, or to
 * pick a start or end time. A tap on an alert row's on/off button toggles that row's value. After
 * each change, notifyDataSetChanged on the list's GeoFenceSettingAdapter redraws the list, and
 * DecodeFenceSetting later reads the same rows. The row position is stored in currentPosition on
 * each tap, and the dialog callbacks read it when they fire.
 */
package com.oblerel.activity.tab.geofence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oblerel.activity.tab.basic.SettingItem;
import com.oblerel.activity.tab.geofence.GeoFenceSettingItemsFactory.FenceSettingItem;
import com.oblerel.activity.tab.geofence.GeoFenceSettingItemsFactory.FenceSettingSection;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoFenceSettingHandler implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private static final String TAG = "FenceSettingHandler";
	Context context;
	ArrayList<SettingItem> items;
	/**
	 * Position of the last row tapped. The dialog callbacks read this field rather than the tap's
	 * argument, so they write to whichever row was tapped most recently.
	 */
	int currentPosition;

	public void setFenceSettings(ArrayList<SettingItem> items) {
		this.items = items;
	}

	public GeoFenceSettingHandler(Context context, ArrayList<SettingItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		currentPosition = position;
		// The list must be backed by a GeoFenceSettingAdapter, or this cast throws
		// ClassCastException.
		final GeoFenceSettingAdapter fenceSettingAdapter = (GeoFenceSettingAdapter) parent
				.getAdapter();
		Log.d(TAG, "" + items.get(position).getTitle());
		// Tags are ordinals of distinct enum constants, so at most one of the three checks below
		// matches. Headers and alert rows open no dialog here.
		if (items.get(position).getItemTag() == FenceSettingItem.FENCE_NAME
				.ordinal()) {
			View alertEditView = LayoutInflater.from(context).inflate(R.layout.customedit, null);
			
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setView(alertEditView);
			dialogBuilder.setTitle(R.string.str_range_name);
			final AlertDialog dialog =dialogBuilder.create();
			
			// The dialog has no built-in buttons. Only the confirm button in the custom layout
			// saves the text and closes the dialog.
			dialog.show();
			final EditText editText=(EditText) alertEditView.findViewById(R.id.editTextContent);
			Button btnConfirm=(Button) alertEditView.findViewById(R.id.btnConfirm);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Text containing '<' or '>' is rejected with a warning toast, and the dialog
					// stays open. For example, "a<b" is refused while "home" becomes the row
					// title. Empty text is accepted.
					String regEx = "[<>]";
					Pattern regex = Pattern.compile(regEx);
					Matcher matcher = regex.matcher(editText.getText().toString());
					if (matcher.find()) {						
						Toast.makeText(
								MobileTrackerClient.getInstance(),
								MobileTrackerClient.getInstance().getString(R.string.str_formatwarning),
								Toast.LENGTH_SHORT).show();
					} else {
						items.get(currentPosition).setTitle(editText.getText().toString());
						dialog.dismiss();
						fenceSettingAdapter.notifyDataSetChanged();
						
					}
				}
			});
			
		}

		if (items.get(position).getItemTag() == FenceSettingItem.FENCE_REPORT
				.ordinal()) {
			// The label order matters: the content written below treats index 1 as always off.
			final String[] trackReport= new String[] {
			        context.getString(R.string.str_alwayson),
			        context.getString(R.string.str_alwaysoff), context.getString(R.string.str_period)}; 
			//select AlwaysOn/AlwaysOff/Fence Report
			AlertDialog.Builder selectDialogBuilder=new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
			selectDialogBuilder.setItems( trackReport, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    // The chosen label itself becomes the row title, and the checks below identify the
			    // choice by comparing labels, ignoring case. The row content is the isEnabled flag
			    // DecodeFenceSetting reads: false only for always off (index 1).
			    items.get(currentPosition).setTitle(trackReport[which]);
			    items.get(currentPosition).setContent(String.valueOf(which != 1));
			    String whitchType=trackReport[which];
			    // Non-header rows are indexed by tag so the start and end rows can be found. A
			    // later row with the same tag wins.
			    HashMap<Integer,SettingItem> settingMap=new HashMap<Integer,SettingItem>();
				for(SettingItem sItem:items){
					if(!sItem.isHeader()){
						settingMap.put(sItem.getItemTag(), sItem);
					}
				}
			    
			    // Choosing the period mode un-hides the PERIOD rows so that a start and end time
			    // can be picked.
			    if(whitchType.equalsIgnoreCase(context.getString(R.string.str_period))){
			    	//display from and to way	
			    	for(SettingItem sItem:items){
			    		if(sItem.getItemSection()==FenceSettingSection.PERIOD.ordinal()){
			    			sItem.setHidden(false);
			    		}
			    	}			    			     	
			    }
			    // Always on and always off reset the start row to TimeUtil.getTimeFormat(0) and
			    // the end row to getTimeFormat(24), then hide the PERIOD rows. Both rows must
			    // exist, or get returns null and this throws.
			    if(whitchType.equalsIgnoreCase(context.getString(R.string.str_alwayson))||whitchType.equalsIgnoreCase(context.getString(R.string.str_alwaysoff))){
				    settingMap.get(FenceSettingItem.REPORT_PERIOD_START.ordinal()).setContent(TimeUtil.getTimeFormat(0));
				    settingMap.get(FenceSettingItem.REPORT_PERIOD_END.ordinal()).setContent(TimeUtil.getTimeFormat(24));
			    	//display always way	
		    		for(SettingItem sItem:items){
		    			if(sItem.getItemSection()==FenceSettingSection.PERIOD.ordinal()){
		    				
		    				sItem.setHidden(true);
		    			}
		    		}		    	
			    }	
			    fenceSettingAdapter.notifyDataSetChanged();
			  
			    }
			});
			AlertDialog dialog= selectDialogBuilder.create();
			dialog.show();
			
		}

		// set geofence start time and end time
		if (items.get(position).getItemTag() == FenceSettingItem.REPORT_PERIOD_START
				.ordinal()
				|| items.get(position).getItemTag() == FenceSettingItem.REPORT_PERIOD_END
						.ordinal()) {

			AlertDialog.Builder selectDialogBuilder=new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
			// The chosen string from IPCConstants.timeFormateArr becomes the row content, and
			// DecodeFenceSetting later turns it into an hour.
			selectDialogBuilder.setItems( IPCConstants.timeFormateArr, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	items.get(currentPosition).setContent(IPCConstants.timeFormateArr[which]);
			    	fenceSettingAdapter.notifyDataSetChanged();
			    }
			});
			AlertDialog dialog= selectDialogBuilder.create();
			dialog.show();
		}

	}

	@Override
	public void onClick(View v) {
		//fence alert terms check
		int whichPosition = (Integer) v.getTag();
		SettingItem settingItemFormat = items.get(whichPosition);
		Log.d(TAG, settingItemFormat.getTitle() + ":"
				+ settingItemFormat.getContent());
		// A nonzero value turns off to 0. A zero value turns on to 1 for ALERT_TYPE_EXITING or 2
		// for ALERT_TYPE_EXTERING, and any other tag stays 0. DecodeFenceSetting sums these
		// values, so both on gives 3.
		if (Integer.valueOf(settingItemFormat.getContent()) != 0) {
			settingItemFormat.setContent(String.valueOf(0));
		} else {

			if (settingItemFormat.getItemTag() == FenceSettingItem.ALERT_TYPE_EXITING
					.ordinal()) {
				settingItemFormat.setContent(String.valueOf(1));
			}
			if (settingItemFormat.getItemTag() == FenceSettingItem.ALERT_TYPE_EXTERING
					.ordinal()) {
				settingItemFormat.setContent(String.valueOf(2));
			}
		}
		// Two steps up assumes the button sits directly inside the row's root view, and that root
		// sits in the list. If the layout nests the button deeper, this cast fails.
		AdapterView<?> parent = (AdapterView<?>) v.getParent()
				.getParent();
		GeoFenceSettingAdapter settingItemAdapter = (GeoFenceSettingAdapter) parent
				.getAdapter();
		settingItemAdapter.notifyDataSetChanged();

	}

}
