/*
 * Shows a list of SettingItem rows, each with its title and content and an empty status text.
 */
package com.oblerel.activity.beacon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerel.activity.tab.basic.SettingItem;
import com.oblerel.mobiletrackerclient.R;

import java.util.ArrayList;

public class BeaconSettingAdapter extends BaseAdapter {

	private ArrayList<SettingItem> bri ;
	private Context context ;
	private LayoutInflater layoutInflater ;
	
	/**
	 * The list is held as given; layoutInflater is created in getView.
	 */
	public BeaconSettingAdapter(ArrayList<SettingItem> bri, Context context) {
		this.bri = bri ;
		this.context = context ;
	}	
	
	@Override
	public int getCount() {
		return bri.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives null, so row data must be read from the list passed to the constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		layoutInflater = LayoutInflater.from(context) ;
		View view = layoutInflater.inflate(R.layout.customlistitem, null) ;
		TextView tvItem = (TextView) view.findViewById(R.id.TV_ITEM);
		TextView tvContent = (TextView) view.findViewById(R.id.TV_CONTENT);
		TextView tvStatus = (TextView) view.findViewById(R.id.TV_STATUS);
		
		tvItem.setText(bri.get(position).getTitle()) ;
		tvContent.setText(bri.get(position).getContent()) ;
		// Status text stays empty in these rows.
		tvStatus.setText("") ;
		
		return view;
	}

}
