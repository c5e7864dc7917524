/*
 * Holds one setting row's title, section type, value and selected flag, and acts as its own click
 * listener. onClick flips isSelect and swaps the clicked ImageButton between the on and off
 * drawables.
 */
package com.oblerel.activity.tab.invitee;

import android.view.View;
import android.widget.ImageButton;

import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;

public class InviteeSettingItem implements View.OnClickListener{
	
	String title;
	int type;
	boolean isSelect;
	boolean isHeader;
	
	public InviteeSettingItem(int type, String title, boolean selection, int value){
		this.type = type;
		this.title = title;
		this.isSelect = selection;
		this.value = value;
	}
	
	/**
	 * value is matched against the mask argument in InviteeSettingAdpater.getItem(mask, type).
	 */
	int value;
	
	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}
	
	public boolean isHeader() {
		return isHeader;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getValue(){
		return value;
	}
	
	/**
	 * setSelect and setSelected set the same flag; neither changes a button image, which only
	 * getView or onClick updates.
	 */
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isSelect() {
		return isSelect;
	}
	
	public void setSelected(boolean selected){
		this.isSelect = selected;
	}
	
	public int getType(){
		return this.type;
	}

	@Override
	public void onClick(View v) {
		
		// The view passed in must be an ImageButton, or the cast throws ClassCastException.
		ImageButton imgBtn = (ImageButton)v;
		
		if(this.isSelect()){
			this.isSelect = false;
			imgBtn.setImageDrawable(MobileTrackerClient.getInstance().getResources().getDrawable(R.drawable.setting_off));
		}else if (this.isSelect() == false){
			this.isSelect = true;
			imgBtn.setImageDrawable(MobileTrackerClient.getInstance().getResources().getDrawable(R.drawable.setting_on));
		}
	}
}
