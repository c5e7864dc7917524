/*
 * Lets the user pick a country dialing code from a list and hands the choice back to the calling
 * activity. onCreate loads the country rows through CountryCodes and binds each row's "item" and
 * "content" values to two text views. A tap packs the code and a display label into the result
 * Intent and closes the screen.
 */
package com.oblerel.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.CountryCodes;
import com.oblerel.utils.IPCConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class ActCountryCodeList extends Activity {
	private final String TAG="CountryCodeList";
	private ListView mLVCountry = null;
	private ArrayList<HashMap<String,String>> mList = new ArrayList<HashMap<String,String>>();
	private CountryCodes mCountryCodeData = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code_list);
        
        mLVCountry = (ListView)findViewById(R.id.lvCountry);
        
        mCountryCodeData = new CountryCodes(this);
        mCountryCodeData.readCountryCodesFromExcelWorkbook();
        mList = mCountryCodeData.getCountryData();
        
        // Keys map to views by position: "item" fills expireTime and "content" fills
        // textViewRegDateTag.
        mLVCountry.setAdapter(new SimpleAdapter(this,mList,R.layout.customlistitem2
                ,new String[]{
					"item",
					"content",
				},
				new int[]{
					R.id.expireTime,
					R.id.textViewRegDateTag,
				}
        	)
        );
        
        mLVCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, mList.get(position).get("item") + ":" + mList.get(position).get("content"));
				Intent intent2=new Intent(); 
     		   	Bundle bundle2=new Bundle(); 
     		   	bundle2.putString(IPCConstants.COUNTRY_CODE, mList.get(position).get("content")); 
     		   	// Label joins name and code, so item "France" with content "33" gives "France
     		   	// (+33)".
     		   	bundle2.putString(IPCConstants.CITY_AND_COUNTRY_CODE, mList.get(position).get("item") + " (+" + mList.get(position).get("content") + ")"); 
     		   	intent2.putExtras(bundle2); 
     		   	// The caller receives RESULT_OK with these extras; finish closes the picker right
     		   	// after the first tap.
     		   	setResult(RESULT_OK, intent2); 
     		   	finish();
			}
        });
    }
}
