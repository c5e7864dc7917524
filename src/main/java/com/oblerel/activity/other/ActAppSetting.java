/*
 * Shows two on/off settings, alert sound and alert vibration, as list rows with a toggle image,
 * and saves each toggle in a private SharedPreferences file. onCreate reads both stored flags
 * through readPrefs into the item list, sound first and vibration second, and hands that same list
 * to the adapter. Each row's click listener flips the in-memory flag, writes the matching
 * preference through setPrefs and redraws the list. Stored values are kept inverted relative to
 * what is shown, so a missing key displays as on.
 */
package com.oblerel.activity.other;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.IPCConstants;

import java.util.ArrayList;

public class ActAppSetting extends Activity
{
	private final String TAG = "MainSetting";
	
	private ListView MansettingLV;
	/**
	 * On/off state shown per row, index 0 sound and 1 vibration; the adapter holds this same list
	 * object, so clicks change it in place.
	 */
	ArrayList<Boolean> item = new ArrayList<Boolean>();
	boolean sound = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainsetting);
        
        int sectionReportPeriod=5;
        
        // Order matters: row position must line up with the itemName labels and with the key
        // chosen in setPrefs (0 sound, 1 vibration).
        item.add(readPrefs("sound"));
        item.add(readPrefs("vibration"));
        ItemsAdapterEx listadapter12=new ItemsAdapterEx(this,item,sectionReportPeriod,R.layout.list_item_1_ex);
        
        MansettingLV = (ListView) findViewById(R.id.MainsettingLV);
		
		MansettingLV.setAdapter(listadapter12);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
		
    }
    private class ItemsAdapterEx extends BaseAdapter {
        
        
    	
    	/**
    	 * Labels indexed by row position; exactly two entries, matching the two flags added in
    	 * onCreate.
    	 */
    	private String[] itemName = {ActAppSetting.this.getString(R.string.str_alert_sound),ActAppSetting.this.getString(R.string.str_alert_vibration)};
        LayoutInflater vi;
        Context context;
        ArrayList<Boolean> items;
        
        
        int sections;
        int resLayout;
        
        public ItemsAdapterEx(Context context, ArrayList<Boolean> item, int section, int resLayout)
        {
            
            this.context = context;
            items =item;
            
            this.sections = section;
            this.resLayout = resLayout;
            
        }
        
        @Override
        public int getCount() {
            return this.items.size();
        }
        
        @Override
        public Object getItem(int position) {
            return position;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row from the list is reused as is; a new one is inflated only when
            // convertView is null.
            View v = convertView;
            if (v == null) {
                vi = LayoutInflater.from(context);
                v = vi.inflate(R.layout.list_item_1_ex, null);
            }
            TextView tvName = (TextView) v.findViewById( R.id.text1 );
            tvName.setText(itemName[position]);
            
            ImageButton iB = (ImageButton) v.findViewById(R.id.imageButton1);
            
            if(items.get(position))
            {
                iB.setImageResource(R.drawable.setting_on);
            }
            else
            {
                iB.setImageResource(R.drawable.setting_off);
            }
            iB.setEnabled(true);
            iB.setVisibility(View.VISIBLE);
            // A fresh listener is attached on every bind so a recycled row toggles the position it
            // currently shows, not the one it was first built for.
            iB.setOnClickListener(new ItemButton_Click(position));
            return v;
        }
    	class ItemButton_Click implements View.OnClickListener
    	{
    		private int position ;
    		public ItemButton_Click(int pos)
    		{
            	position = pos;
            }

    		@Override
    		public void onClick(View v)
    		{
    			// the stored preference holds the inverse of the displayed state
    			if(items.get(position)==false)
                {
                    items.set(position, true);
                    setPrefs(false, position);
                            }
                else
                {
                    setPrefs(true, position);
                    items.set(position, false);
                }
                // Redrawing makes getView pick the new on/off image from the updated flag.
                ItemsAdapterEx.this.notifyDataSetChanged();
                Log.d(TAG,""+items);
    		}
    	}
    }
    /**
     * Returns the inverse of the stored flag: stored true gives false, while stored false or a
     * missing key (default false) gives true, so both settings start out shown as on.
     */
    private boolean readPrefs(String key)
	{
		boolean result=false;
		SharedPreferences settings = getSharedPreferences(IPCConstants.PREF_APP_SETTING_INFO, Context.MODE_PRIVATE);
		if(settings.getBoolean(key,false))
		{
			Log.d(TAG,"exist");
				
		}
		else
		{
			Log.d(TAG,"is not exist");
			result=true;
		}
		return result;
	}
    /**
     * Maps row position to its key (0 sound, 1 vibration) and commits synchronously; for example,
     * clicking the sound row while it shows off sets items[0] true and stores sound=false.
     */
    private void setPrefs(Boolean value,int ItemPos)
	{
    	String key =null;
    	if(ItemPos==0)
		{
    		key="sound";
		
		}
    	
    	if(ItemPos==1)
    	{
    		key="vibration";
    	}
		SharedPreferences settings = getSharedPreferences(IPCConstants.PREF_APP_SETTING_INFO, Context.MODE_PRIVATE);
		settings.edit().putBoolean(key, value).commit();
    	
	}
    
}
