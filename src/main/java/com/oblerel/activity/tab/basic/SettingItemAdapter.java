/*
 * Renders a list of SettingItem rows for a list view. Header rows show only a title, setting rows
 * show a title with optional content text and an on/off button, and hidden rows collapse into an
 * empty zero-height view. Each call to getView builds a new view from the item's current fields,
 * so edits made to the items list appear after notifyDataSetChanged. Toggle clicks go to the
 * SettingItemHandler given to the constructor.
 */
package com.oblerel.activity.tab.basic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblerel.activity.tab.basic.SettingItemsFactory.SettingItemSection;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;

import java.util.ArrayList;

public class SettingItemAdapter extends BaseAdapter {
	/**
	 * Read on every getCount, getItem and getView call, so changes to this list show on the next
	 * redraw.
	 */
	ArrayList<SettingItem> items;
	private LayoutInflater mLayoutInflater = LayoutInflater
			.from(MobileTrackerClient.getInstance());
	SettingItemHandler settingItemHandler;

	public SettingItemAdapter(ArrayList<SettingItem> items,SettingItemHandler settingItemHandler) {
		this.items = items;
		this.settingItemHandler = settingItemHandler;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (items.get(position).isHeader) {
			convertView = mLayoutInflater.inflate(R.layout.list_header, null);
			TextView tVtitle = (TextView) convertView
					.findViewById(R.id.list_header_title);
			tVtitle.setText(items.get(position).getTitle());
		}

		if (!items.get(position).isHeader) {
			convertView = mLayoutInflater.inflate(R.layout.setting_item, null);
			TextView tVtitle = (TextView) convertView
					.findViewById(R.id.title);
			tVtitle.setText(items.get(position).getTitle());

			TextView tVcontent = (TextView) convertView
					.findViewById(R.id.content);
			tVcontent.setText(items.get(position).getContent());
			
			ImageButton imgOnOffBtn = (ImageButton) convertView
					.findViewById(R.id.onOffBtn);			


			imgOnOffBtn.setVisibility(View.INVISIBLE);
			tVcontent.setVisibility(View.INVISIBLE);
			
			// The row is tagged with the item's tag ordinal, not its position.
			convertView.setTag(items.get(position).getItemTag());
			
			// Only warning-option and alerting-way rows show the toggle. The button's tag is the
			// row position, which SettingItemHandler.onClick reads back to find the item. Content
			// must parse as an integer here: content "0" keeps the layout's default image, and any
			// nonzero value shows setting_on.
			if(items.get(position).getItemSection() == SettingItemSection.WARNING_OPT.ordinal()|
					items.get(position).getItemSection() == SettingItemSection.ALERTING_WAY.ordinal()){
				
				imgOnOffBtn.setTag(position);
				imgOnOffBtn.setOnClickListener(settingItemHandler);
				imgOnOffBtn.setVisibility(View.VISIBLE);
				
				if(Integer.valueOf(items.get(position).getContent())!=0){
					imgOnOffBtn.setImageResource(R.drawable.setting_on);
				}
			}
			
			// Period rows show their content text, such as a start or end time.
			if(items.get(position).getItemSection() == SettingItemSection.PERIOD.ordinal()){
				tVcontent.setVisibility(View.VISIBLE);
			}
		}
		
		// Hidden items are replaced by a collapsed, invisible placeholder view
		if (items.get(position).isHidden()) {
			// This check runs after the header and setting branches, so it replaces whatever view
			// they built. Height 0 and GONE take the row out of sight.
			convertView = new View(MobileTrackerClient.getInstance());
			AbsListView.LayoutParams dummyParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, 0);
			dummyParams.width = 1;
			convertView.setLayoutParams(dummyParams);
			convertView.setBackgroundColor(android.graphics.Color.WHITE);
			convertView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
