/*
 * Lets the user edit an hour range and return it to the caller. The start and end hours arrive as
 * strings in the launching intent and are shown on two 24-hour pickers with minutes set to 0. On
 * Done, the range is returned in the same intent with RESULT_OK, but only if the start hour is
 * earlier than the end hour.
 */
package com.oblerel.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.IPCConstants;

public class ActTimePicker extends Activity {

    // Bundle
    private Bundle mBundle = null;
    private Intent mIntent = null;

    // Time Picker
    private TimePicker mTimeStart = null;
    private TimePicker mTimeEnd = null;

    // Button
    private ImageButton mBtnDone = null;

    // Tag
    private static final String TAG = "DoubleTimeSetting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_time_setting);

        mIntent = getIntent();
        // Both START_TIME and END_TIME must hold whole-hour strings, because a missing or
        // non-numeric value makes Integer.valueOf throw.
        mBundle = mIntent.getExtras();

        // Initialize
        mTimeStart = (TimePicker) findViewById(R.id.timePickerStart);
        mTimeEnd = (TimePicker) findViewById(R.id.timePickerEnd);
        mBtnDone = (ImageButton) findViewById(R.id.BtnDone);

        // Set 24 Hour
        mTimeStart.setIs24HourView(true);
        mTimeEnd.setIs24HourView(true);

        // Set Time
        mTimeStart.setCurrentHour(Integer.valueOf(mBundle.getString(IPCConstants.START_TIME)));
        mTimeEnd.setCurrentHour(Integer.valueOf(mBundle.getString(IPCConstants.END_TIME)));
        // The minutes are fixed at 0 and never read back, and only the hours are returned.
        mTimeStart.setCurrentMinute(0);
        mTimeEnd.setCurrentMinute(0);

        // Done button
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The start must be strictly earlier than the end: 8 to 8 is rejected and 8 to 9
                // is accepted, and a range across midnight such as 22 to 6 is rejected.
                if (mTimeStart.getCurrentHour() >= mTimeEnd.getCurrentHour()) {
                    Toast.makeText(ActTimePicker.this, getString(R.string.str_error),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(IPCConstants.START_TIME,
                            String.valueOf(mTimeStart.getCurrentHour()));
                    bundle.putString(IPCConstants.END_TIME,
                            String.valueOf(mTimeEnd.getCurrentHour()));
                    // The launching intent is reused, so any other extras the caller passed come
                    // back with the hours.
                    mIntent.putExtras(bundle);
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            }
        });
    }
}
