/*
 * Country dialing-code picker with a text filter: it lists every country row loaded through
 * CountryCodes, narrows the list as the user types, and returns the tapped row to the caller. The
 * full list stays in OriginalList. Each text change rebuilds UpdateList from it and installs a new
 * adapter together with a click listener that reads from whichever list is on screen, so a tapped
 * position indexes the right row. A tap returns the code and a "name (+code)" label in the result
 * Intent and finishes.
 */
package com.oblerel.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.CountryCodes;
import com.oblerel.utils.IPCConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class ActCountryCodeSearch extends Activity
{
	private final String TAG = "CountryCodeListSearch";
	private ListView mLVCountry = null;
	private ArrayList<HashMap<String,String>> OriginalList = new ArrayList<HashMap<String,String>>();
	private CountryCodes mCountryCodeData = null;
	private EditText SearchEdit;
	/**
	 * Rows matching the current query; the same list is cleared and refilled on each change and
	 * holds the same row maps as OriginalList.
	 */
	private ArrayList<HashMap<String,String>> UpdateList = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code_list_search);
        
        mLVCountry = (ListView)findViewById(R.id.lvCountryCode);
        UpdateList = new ArrayList<HashMap<String,String>>();
        
        mCountryCodeData = new CountryCodes(this);
        mCountryCodeData.readCountryCodesFromExcelWorkbook();
        OriginalList = mCountryCodeData.getCountryData();
        
        mLVCountry.setAdapter(new SimpleAdapter(this,OriginalList,R.layout.customlistitem2
                ,new String[]{
					"item",
					"content",
				},
				new int[]{
					R.id.item,
					R.id.Content,
				}
        	)
        );
        
        // This first listener indexes OriginalList, matching the unfiltered adapter set just
        // above.
        mLVCountry.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Log.d(TAG, OriginalList.get(position).get("item") + ":" + OriginalList.get(position).get("content"));
				Intent intent2=new Intent();
				Bundle bundle2=new Bundle();
     		   	bundle2.putString(IPCConstants.COUNTRY_CODE, OriginalList.get(position).get("content"));
     		   	bundle2.putString(IPCConstants.CITY_AND_COUNTRY_CODE, OriginalList.get(position).get("item") + " (+" + OriginalList.get(position).get("content") + ")");
     		   	intent2.putExtras(bundle2); 
     		   	setResult(RESULT_OK, intent2); 
     		   	finish();
			}
        });
    	
    	SearchEdit = (EditText)findViewById(R.id.ConutrySearchEdit);
    	SearchEdit.addTextChangedListener(new TextWatcher()
    	{
			@Override
			public void afterTextChanged(Editable s)
			{
				Log.d(TAG, "afterTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				Log.d(TAG, "beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Log.d(TAG, "onTextChanged");
				
				// Cleared first so matches from the previous query do not pile up.
				UpdateList.clear();
				
				// Empty text shows the full list again instead of filtering; see the else branch.
				if(s.toString().length()!=0)
				{
					for(int i=0;i<OriginalList.size();i++)
					{
						// Matching is a case-insensitive substring test on the "item" text only,
						// never the code; for example, the query "an" keeps "France" and "Japan",
						// and a query with no match leaves an empty list.
						String tmpConutryCode = OriginalList.get(i).get("item").toLowerCase();
						if(tmpConutryCode.indexOf(s.toString().toLowerCase(),0)!=-1)
						{
							Log.d(TAG, tmpConutryCode);
							UpdateList.add(OriginalList.get(i));
						}
					}
					
					// A new adapter is installed rather than notifying the old one, because the
					// list on screen switches between UpdateList and OriginalList.
					mLVCountry.setAdapter(new SimpleAdapter(
							ActCountryCodeSearch.this,UpdateList,R.layout.customlistitem2
		                ,new String[]{
							"item",
							"content",
						},
						new int[]{
							R.id.item,
							R.id.Content,
						}));
					// The listener is swapped along with the adapter so that position indexes
					// UpdateList; the earlier listener would read OriginalList and return the
					// wrong row.
					mLVCountry.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							Intent intent2=new Intent();
							Bundle bundle2=new Bundle();
		     		   		bundle2.putString(IPCConstants.COUNTRY_CODE, UpdateList.get(position).get("content"));
		     		   		bundle2.putString(IPCConstants.CITY_AND_COUNTRY_CODE, UpdateList.get(position).get("item") + " (+" + UpdateList.get(position).get("content") + ")");
		     		   		intent2.putExtras(bundle2); 
		     		   		setResult(RESULT_OK, intent2); 
		     		   		finish();
						}
			        });

				}
				else
				{
					mLVCountry.setAdapter(new SimpleAdapter(
							ActCountryCodeSearch.this,OriginalList,R.layout.customlistitem2
			                ,new String[]{
								"item",
								"content",
							},
							new int[]{
								R.id.item,
								R.id.Content,
							}));
					// Back on the full list, the listener reads OriginalList again to match the
					// restored adapter.
					mLVCountry.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							Log.d(TAG, OriginalList.get(position).get("item") + ":" + OriginalList.get(position).get("content"));
							Intent intent2=new Intent();
							Bundle bundle2=new Bundle();
			     		   	bundle2.putString(IPCConstants.COUNTRY_CODE, OriginalList.get(position).get("content"));
			     		   	bundle2.putString(IPCConstants.CITY_AND_COUNTRY_CODE, OriginalList.get(position).get("item") + " (+" + OriginalList.get(position).get("content") + ")");
			     		   	intent2.putExtras(bundle2);
			     		   	setResult(RESULT_OK, intent2); 
			     		   	finish();
						}
				    });
				}
			}
    	});
    }
}
