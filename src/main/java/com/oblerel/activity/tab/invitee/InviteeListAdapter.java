/*
 * Renders a mixed list of InviteeItem rows: header rows show a section title chosen by invitee
 * type, and other rows show item, content and a status line. getView reads each row from the
 * shared items list and inflates a fresh layout on every call, so a passed-in convertView is never
 * reused. Status text comes from getInvitationStatus, which resolves strings through the
 * MobileTrackerClient singleton rather than the adapter's own context.
 */
package com.oblerel.activity.tab.invitee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.IPCConstants;

import java.util.ArrayList;

public class InviteeListAdapter extends BaseAdapter {
	
	/**
	 * Backing list held by reference, so items the caller adds or removes show up in the next
	 * getCount and getView.
	 */
	ArrayList<InviteeItem> items;
	LayoutInflater layoutInflater;
	private Context context;
	
	public InviteeListAdapter(ArrayList<InviteeItem> items, Context context){
		this.items = items;
		this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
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
		// Returns the invitee type, not the position, so every row of the same type, headers
		// included, reports the same id.
		return items.get(position).invteeType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// Both branches inflate anew and overwrite convertView, so a recycled view handed in by
		// the list is discarded.
		if(items.get(position).isHeader()){
			convertView = layoutInflater.inflate(R.layout.list_header, null);
			TextView tvHeader = (TextView)convertView.findViewById(R.id.list_header_title);
			// 0: community invitee, 1: emergency contact
			if(items.get(position).getInvteeType() == IPCConstants.INVITEE_TYPE_MEM)
				tvHeader.setText(this.context.getString(R.string.str_community));
			// Separate ifs rather than else: a type that is neither MEM nor SMS leaves the header
			// with the layout's default text.
			if(items.get(position).getInvteeType() == IPCConstants.INVITEE_TYPE_SMS)
				tvHeader.setText(this.context.getString(R.string.str_emergency));
		}
		
		if(!items.get(position).isHeader()){
			convertView = layoutInflater.inflate(R.layout.customlistitem, null);
			TextView tvItem = (TextView)convertView.findViewById(R.id.TV_ITEM);
			TextView tvContent = (TextView)convertView.findViewById(R.id.TV_CONTENT);
			TextView tvStatus = (TextView)convertView.findViewById(R.id.TV_STATUS);
			tvItem.setText(items.get(position).getItem());
			tvContent.setText(items.get(position).getContent());
			// Only member invitees show a status; for example, a status equal to
			// INVITATION_STATUS_ACCEPT yields the str_status_accept text.
			if(items.get(position).getInvteeType() == IPCConstants.INVITEE_TYPE_MEM){
				int status = items.get(position).getStatus();
				tvStatus.setText(InviteeListAdapter.getInvitationStatus(status));
			}
			// SMS rows clear the status; for any other type the status view keeps whatever text
			// the layout defines.
			if(items.get(position).getInvteeType() == IPCConstants.INVITEE_TYPE_SMS){
				tvStatus.setText("");
			}
		}
		return convertView;
	}
	
	/**
	 * Maps an invitation status code to display text; an unknown code returns the empty string,
	 * and both the reject and temporary reject codes share str_status_reject.
	 */
	private final static String getInvitationStatus(int status){
		String statusText = "";
		if(status == IPCConstants.INVITATION_STATUS_IDLE){
			statusText = MobileTrackerClient.getInstance().getString(R.string.str_status_idle);
		}
		if(status == IPCConstants.INVITATION_STATUS_INVITING){
			statusText = MobileTrackerClient.getInstance().getString(R.string.str_status_invite);
		}
		if(status == IPCConstants.INVITATION_STATUS_ACCEPT){
			statusText = MobileTrackerClient.getInstance().getString(R.string.str_status_accept);
		}
		if(status == IPCConstants.INVITATION_STATUS_REJECT){
			statusText = MobileTrackerClient.getInstance().getString(R.string.str_status_reject);
		}
		if(status == IPCConstants.INVITATION_STATUS_REJECT_TEMP){
			statusText = MobileTrackerClient.getInstance().getString(R.string.str_status_reject);
		}
		return statusText;
	}
}
