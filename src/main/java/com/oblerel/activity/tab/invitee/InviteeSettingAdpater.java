/*
 * Shows a sectioned list of InviteeSettingItem toggles: header items render as a title row, and
 * others as a titled row with an image button. Each button's click listener is the item itself, so
 * a tap flips that item's own isSelect flag. getItem(mask, type) finds an item by its type and
 * value.
 */
package com.oblerel.activity.tab.invitee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblerel.mobiletrackerclient.R;

import java.util.ArrayList;

public class InviteeSettingAdpater extends BaseAdapter {

	ArrayList<InviteeSettingItem> items;
	private LayoutInflater layoutInflater;
	private Context context;
	
	public InviteeSettingAdpater(ArrayList<InviteeSettingItem> items, Context context){
		
		this.items = items;
		this.context = context;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		
		// The position-based getItem returns null and getItemId returns 0; lookups go through
		// getItem(mask, type) instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}
	
	/**
	 * Scans every item and keeps the last one matching both type and value, so with duplicates the
	 * later item wins; returns null when none match.
	 */
	public InviteeSettingItem getItem(int mask, int type){
		InviteeSettingItem targetItem = null;
		
		for (InviteeSettingItem optItem : items) {
			if(optItem.getType() == type){
				if(optItem.getValue() == mask){
					targetItem = optItem;
				}
			}
		}
		return targetItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(items.get(position).isHeader()){
			convertView = layoutInflater.inflate(R.layout.list_header, null);
			TextView tVname = (TextView)convertView.findViewById(R.id.list_header_title);
			tVname.setText(items.get(position).getTitle());
		}else{
			convertView = layoutInflater.inflate(R.layout.list_item_1_ex, null);
			ImageButton imgBtn = (ImageButton)convertView.findViewById(R.id.imageButton1);
			// The item handles its own clicks, so its isSelect changes directly without any
			// adapter refresh.
			imgBtn.setOnClickListener(items.get(position));
			
			// Only the on state is set here; an unselected row keeps the button image from the
			// layout.
			if(items.get(position).isSelect()){
				imgBtn.setImageDrawable(this.context.getResources().getDrawable(R.drawable.setting_on));
			}
			TextView tVname = (TextView)convertView.findViewById(R.id.text1);
			tVname.setText(items.get(position).getTitle());
			tVname.setTag(items.get(position).getTitle());
		}
		
		return convertView;
	}

}
