/*
 * Turns the shared list of SettingItem rows into views for the geofence settings list. Header rows
 * use the list_header layout and show only a title. Other rows use setting_item; their content
 * text is shown only in the PERIOD section, and their on/off button only in the ALERT_TYPE
 * section, where it is wired to the GeoFenceSettingHandler given through setBtnHandler. Hidden
 * items become empty zero-height views. The handler edits the same list objects, then calls
 * notifyDataSetChanged so this adapter redraws them.
 */
package com.oblerel.activity.tab.geofence;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblerel.activity.tab.basic.SettingItem;
import com.oblerel.activity.tab.geofence.GeoFenceSettingItemsFactory.FenceSettingSection;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;

import java.util.ArrayList;

public class GeoFenceSettingAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	ArrayList<SettingItem> items;
	private static final String TAG = "GeoFenceSettingAdapter";
	GeoFenceSettingHandler fenceSettingHandler;

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Row data is reached by position through items and getItems, not through getItem or
		// getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public GeoFenceSettingAdapter(ArrayList<SettingItem> items) {
		layoutInflater = LayoutInflater.from(MobileTrackerClient.getInstance());
		this.items = items;
	}

	public void setItems(ArrayList<SettingItem> items) {
		this.items = items;
	}

	public void setBtnHandler(GeoFenceSettingHandler fenceSettingHandler) {
		this.fenceSettingHandler = fenceSettingHandler;
	}

	public ArrayList<SettingItem> getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, so recycled convertViews are never reused.
		if (items.get(position).isHeader()) {
			convertView = layoutInflater.inflate(R.layout.list_header, null);
			TextView tVtitle = (TextView) convertView
					.findViewById(R.id.list_header_title);
			tVtitle.setText(items.get(position).getTitle());
		}

		if (!items.get(position).isHeader()) {
			convertView = layoutInflater.inflate(R.layout.setting_item, null);
			TextView tVtitle = (TextView) convertView.findViewById(R.id.title);
			tVtitle.setText(items.get(position).getTitle());
			TextView tVcontent = (TextView) convertView
					.findViewById(R.id.content);
			tVcontent.setText(items.get(position).getContent());
			ImageButton imgOnOffBtn = (ImageButton) convertView
					.findViewById(R.id.onOffBtn);
			imgOnOffBtn.setVisibility(View.INVISIBLE);
			tVcontent.setVisibility(View.INVISIBLE);
			// The row view carries its item tag, while the alert button carries its list position.
			// GeoFenceSettingHandler.onClick reads that position back as an Integer to find the
			// row.
			convertView.setTag(items.get(position).getItemTag());
			// set tag and onClick listener only geofence alert terms
			if (items.get(position).getItemSection() == FenceSettingSection.ALERT_TYPE
					.ordinal()) {
				imgOnOffBtn.setTag(position);
				imgOnOffBtn.setOnClickListener(fenceSettingHandler);
				imgOnOffBtn.setVisibility(View.VISIBLE);
				// Content must parse as an integer. Any nonzero value shows the setting_on image;
				// zero keeps the layout's default image.
				if (Integer.valueOf(items.get(position).getContent()) != 0) {
					imgOnOffBtn.setImageResource(R.drawable.setting_on);
				}

			}
			// set visible geofence period

			if (items.get(position).getItemSection() == FenceSettingSection.PERIOD
					.ordinal()) {
				tVcontent.setVisibility(View.VISIBLE);
			}
		}

		// This check runs last, so it replaces whatever header or setting view was built above.
		// The zero-height GONE view keeps the row count and positions unchanged while showing
		// nothing.
		if (items.get(position).isHidden()) {
			convertView = new View(MobileTrackerClient.getInstance());
			AbsListView.LayoutParams dummyParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0);
			dummyParams.width = 1;
			convertView.setLayoutParams(dummyParams);
			convertView.setBackgroundColor(Color.WHITE);
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}

}
