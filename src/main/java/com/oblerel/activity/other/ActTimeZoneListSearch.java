/*
 * Lets the user pick a time zone from a list that narrows as text is typed into a search box, and
 * returns the chosen zone's id to the calling activity. The full list comes from
 * TimeZoneUtility.getZones once in onCreate. Each change of the search text rebuilds UpdateList
 * from it and installs a new adapter and click listener over whichever list is shown. A tap on a
 * row puts that row's id under IPCConstants.TIMEZONE, sets RESULT_OK and finishes.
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
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.TimeZoneUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActTimeZoneListSearch extends Activity {

    private static final String TAG = "TimeZoneListSearch";
    /**
     * Keys into each zone map: the id value is what the caller receives, while the name and gmt
     * values fill the two text views of each row.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_DISPLAYNAME = "name";
    private static final String KEY_GMT = "gmt";

    private EditText SearchEdit;

    private ListView                    mLVTimeZone = null;
    /**
     * OriginalList holds every zone and is not changed after onCreate; UpdateList holds the
     * current matches as the same map objects, cleared and refilled on each text change.
     */
    private List<HashMap<String,Object>> OriginalList = null;
    private List<HashMap<String,Object>> UpdateList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timezone_list_search);

        SearchEdit = (EditText)findViewById(R.id.SearchEdit);

        mLVTimeZone = (ListView) findViewById(R.id.lvTimeZone);

        OriginalList = TimeZoneUtility.getZones();

        UpdateList = new ArrayList<HashMap<String, Object>>();

        mLVTimeZone.setAdapter(new SimpleAdapter(this,  OriginalList,
                R.layout.customlistitem2, new String[]{KEY_DISPLAYNAME, KEY_GMT}, new int[]{R.id.item, R.id.Content}));

        // This listener indexes OriginalList, which is correct only while the unfiltered adapter
        // is installed, so the text watcher replaces it together with the adapter.
        mLVTimeZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, OriginalList.get(position).get(KEY_ID) + ":" + OriginalList.get(position).get(KEY_GMT) );
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString(IPCConstants.TIMEZONE, String.valueOf(OriginalList.get(position).get(KEY_ID)));
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        SearchEdit.addTextChangedListener( new TextWatcher() {

            // Only onTextChanged does real work; this callback and beforeTextChanged just log.
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged");
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                Log.d(TAG, "beforeTextChanged");
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                Log.d(TAG, "onTextChanged");

                UpdateList.clear();
                // An empty query shows every zone again by going back to the OriginalList adapter
                // instead of running the match loop.
                if (s.toString().length() != 0) {
                    for (int i=0; i< OriginalList.size(); i++) {
                        // Matching is a case-insensitive substring test on the display name, so
                        // every zone map needs a non-null name here. For example the query LIN
                        // becomes lin and is found at index 3 of berlin, so that zone is kept; a
                        // query found nowhere gives -1 and the zone is skipped.
                        String tmpContryName = OriginalList.get(i).get(KEY_DISPLAYNAME).toString().toLowerCase();
                        Log.d(TAG, tmpContryName);
                        if ( tmpContryName.indexOf(s.toString().toLowerCase(), 0) != -1 ) {
                            UpdateList.add(OriginalList.get(i));
                            Log.d(TAG, "Add to OriginalList:"+OriginalList.get(i).get(KEY_ID).toString());
                        }
                    }

                    // A new adapter is built over UpdateList rather than notifying the old one,
                    // and the click listener is swapped with it, because a row position now
                    // indexes UpdateList; looking it up in OriginalList would return a different
                    // zone. With no match the list is simply empty.
                    mLVTimeZone.setAdapter(new SimpleAdapter(ActTimeZoneListSearch.this,  UpdateList,
                            R.layout.customlistitem2, new String[]{KEY_DISPLAYNAME, KEY_GMT}, new int[]{R.id.item, R.id.Content}));

                    mLVTimeZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Log.d(TAG, UpdateList.get(position).get(KEY_ID) + ":" + UpdateList.get(position).get(KEY_GMT) );
                            Intent intent = new Intent();
                            Bundle b = new Bundle();
                            b.putString(IPCConstants.TIMEZONE, String.valueOf(UpdateList.get(position).get(KEY_ID)));
                            intent.putExtras(b);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });

                } else {
                    Log.d(TAG, "(s.toString().length()"+ s.toString().length());
                    // Restoring the OriginalList adapter together with its own listener keeps row
                    // positions and lookups pointing at the same list.
                    mLVTimeZone.setAdapter(new SimpleAdapter(ActTimeZoneListSearch.this,  OriginalList,
                            R.layout.customlistitem2, new String[]{KEY_DISPLAYNAME, KEY_GMT}, new int[]{R.id.item, R.id.Content}));
                    mLVTimeZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Log.d(TAG, OriginalList.get(position).get(KEY_ID) + ":" + OriginalList.get(position).get(KEY_GMT) );
                            Intent intent = new Intent();
                            Bundle b = new Bundle();
                            b.putString(IPCConstants.TIMEZONE, String.valueOf(OriginalList.get(position).get(KEY_ID)));
                            intent.putExtras(b);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }

            }

        });


    }

}
