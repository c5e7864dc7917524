/*
 * Builds a spinner progress dialog the user cannot dismiss, labelled with the app's loading
 * string, and decodes an alert bit mask into a two-slot flag array.
 */
package com.oblerel.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;

public class UIcomponetFactory {

    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(MobileTrackerClient.getInstance().getString(R.string.str_loading));


        return progressDialog;
    }

    /**
     * Slot 0 becomes 1 for the SMS mask bit and slot 1 for the email bit; with neither bit set
     * both stay 0.
     */
    public static int[] getAlertWayArr(int bitMaskIndex) {
        /** bit 2 sets the first entry, bit 4 the second */
        int[] alertWayArr = new int[2];
        if ((bitMaskIndex & IPCConstants.MASK_SMS) != 0)
            alertWayArr[0] = 1;
        if ((bitMaskIndex & IPCConstants.MASK_EMAIL) != 0)
            alertWayArr[1] = 1;

        return alertWayArr;
    }


}
