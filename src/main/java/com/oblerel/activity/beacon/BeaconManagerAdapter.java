/*
 * Shows the activity's beacon list, one row per BriefBeaconInfo with its nickname, its id, and an
 * icon telling owned beacons from reference ones.
 */
package com.oblerel.activity.beacon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerel.data.beacon.BriefBeaconInfo;
import com.oblerel.mobiletrackerclient.R;

import java.util.ArrayList;

class BeaconManagerAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater ;
	private Context context ;
	/**
	 * Assigned directly by ActBeaconManager and held as given, so changes to this list show after
	 * notifyDataSetChanged; it must be set before the adapter is attached, as getCount reads its
	 * size.
	 */
	ArrayList<BriefBeaconInfo> bi ;
	
	public BeaconManagerAdapter(Context context) {
		this.context = context ;
		layoutInflater = LayoutInflater.from(context) ;
	}
	
	@Override
	public int getCount() {
		return bi.size();
	}

	@Override
	public Object getItem(int position) {
		return bi.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so handlers here work by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on each call; convertView is not reused.
		View view = layoutInflater.inflate(R.layout.beaon_list_item, null) ;

		boolean isOwn = bi.get(position).isOwn() ;

		TextView mTVbeaconID = (TextView) view.findViewById(R.id.TVBeaconID);
		mTVbeaconID.setText(bi.get(position).nickname) ;

		TextView mTVbeacomMacAddr = (TextView) view.findViewById(R.id.TVBeaconMacAddr);
		mTVbeacomMacAddr.setText(bi.get(position).id) ;

		ImageView mIVbeaconState = (ImageView) view.findViewById(R.id.IVBeaconState);

		if(isOwn) {
			mIVbeaconState.setImageResource(R.drawable.beacon_small_owner_icon) ;	
		} else {
			mIVbeaconState.setImageResource(R.drawable.beacon_small_ref_icon) ;	
		}
		return view;
	}
}
