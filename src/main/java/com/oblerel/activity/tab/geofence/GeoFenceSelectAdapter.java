/*
 * Feeds a spinner one label per geofence slot, using the same inflate-or-reuse path for the closed
 * spinner and its drop-down, each with the platform's standard spinner layout.
 */
package com.oblerel.activity.tab.geofence;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerel.mobiletrackerclient.MobileTrackerClient;

/**
 * Spinner of the geofence slots. The position is the rid, and mIndex holds each slot's label: its
 * number, with a trailing "*" once a fence is stored there (GeoFenceUtil.markExistGeofence).
 */
public class GeoFenceSelectAdapter extends BaseAdapter {

	private static final int SLOT_COUNT = 5;

	/**
	 * Package-private, so other code in the package can rewrite labels; it starts as "1" to "5".
	 */
	String[] mIndex = new String[SLOT_COUNT];
	private LayoutInflater layoutInflater;

	public GeoFenceSelectAdapter() {
		layoutInflater = LayoutInflater.from(MobileTrackerClient.getInstance());
		for (int rid = 0; rid < SLOT_COUNT; rid++) {
			// rid 0 gets "1" and rid 4 gets "5".
			mIndex[rid] = String.valueOf(rid + 1);
		}
	}

	@Override
	public int getCount() {
		return mIndex.length;
	}

	@Override
	public Object getItem(int position) {
		return mIndex[position];
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, which is the rid.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getLabel(android.R.layout.simple_spinner_item, position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getLabel(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
	}

	private View getLabel(int layout, int position, View convertView, ViewGroup parent) {
		// A recycled view is reused, and a new one is inflated only when none is given.
		if (convertView == null) {
			convertView = layoutInflater.inflate(layout, parent, false);
		}
		((TextView) convertView).setText(mIndex[position]);
		return convertView;
	}
}
