// A small stand-in for the com.navdrawer.SimpleSideDrawer library class, written from its callers in
// this project. Made after setContentView, it leaves the activity's views where they are (so
// Activity.findViewById and the TabHost still find them) and adds a hidden left drawer as an
// overlay child of android.R.id.content. setLeftBehindContentView inflates a layout into the drawer,
// findViewById looks inside the drawer, and toggleLeftDrawer shows a closed drawer and hides an
// open one.
package com.navdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer {

    private final Activity mActivity;
    private final FrameLayout mLeftBehind;

    public SimpleSideDrawer(Activity activity) {
        mActivity = activity;
        mLeftBehind = new FrameLayout(activity);
        mLeftBehind.setBackgroundColor(Color.WHITE);
        // Taps on the open drawer stay in the drawer instead of reaching the screen below.
        mLeftBehind.setClickable(true);
        mLeftBehind.setVisibility(View.GONE);
        int width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(mLeftBehind, new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    public View setLeftBehindContentView(int layoutId) {
        View view = LayoutInflater.from(mActivity).inflate(layoutId, mLeftBehind, false);
        mLeftBehind.removeAllViews();
        mLeftBehind.addView(view);
        return view;
    }

    public View findViewById(int id) {
        return mLeftBehind.findViewById(id);
    }

    public void toggleLeftDrawer() {
        if (mLeftBehind.getVisibility() == View.VISIBLE) {
            mLeftBehind.setVisibility(View.GONE);
        } else {
            mLeftBehind.setVisibility(View.VISIBLE);
            mLeftBehind.bringToFront();
        }
    }
}
