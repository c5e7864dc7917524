/*
 * Renders the invitee rows of ActExtraEmail's list. Each row shows the invitee's email and phone
 * number. Placeholder rows, whose email equals the EXTRA_EAMIL_SETTING string, get a grey
 * background, and rows with no phone number show the str_phone label instead of a number.
 */
package com.oblerel.activity.tab.basic;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerel.data.tracker.SmsInviteePrivilege;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.PhoneUtil;

import java.util.ArrayList;

public class ExtraEmailAdapter extends BaseAdapter {

    /**
     * Package-private so ActExtraEmail can replace and change the list directly. After each
     * change, notifyDataSetChanged must be called for the list to redraw.
     */
    ArrayList<SmsInviteePrivilege> items;

    private Context context;

    private LayoutInflater layoutInflater;

    public ExtraEmailAdapter(ArrayList<SmsInviteePrivilege> items, Context context) {
        super();
        this.items = items;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row view, whatever convertView holds.
        View view = layoutInflater.inflate(R.layout.customlistitem, null);

        TextView tvItem = (TextView) view.findViewById(R.id.TV_ITEM);
        TextView tvContent = (TextView) view.findViewById(R.id.TV_CONTENT);
        TextView tvStatus = (TextView) view.findViewById(R.id.TV_STATUS);

        // A null phone number, as placeholders have, shows the str_phone label. Other numbers are
        // formatted with PhoneUtil.getEntirePhoneNum.
        if(items.get(position).getPhoneNumber()==null){
            tvContent.setText(context.getString(com.oblerel.mobiletrackerclient.R.string.str_phone));
        } else {
            tvContent.setText(PhoneUtil.getEntirePhoneNum(items.get(position).getPhoneNumber()));
        }


        // The email must be non-null here. A real invitee row is white, and the placeholder row is
        // light grey.
        if (items.get(position).getEmail()
                .equalsIgnoreCase(context.getString(com.oblerel.mobiletrackerclient.R.string.EXTRA_EAMIL_SETTING))) {
            view.setBackgroundColor(Color.LTGRAY);
        } else {
            view.setBackgroundColor(Color.WHITE);
        }

        tvItem.setText(items.get(position).getEmail());
        tvStatus.setText("");

        return view;
    }

}
