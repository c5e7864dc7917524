/*
 * Converts between coordinates and addresses with the platform Geocoder, using the application
 * instance as its context. Reverse lookup returns the longest address text among up to five
 * matches. Forward lookup returns the first match as a CGeoPoint. Both swallow I/O failures and
 * return an empty string or a 0,0 point.
 */
package com.oblerel.utils;

import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.widget.Toast;

import com.oblerel.data.tracker.CGeoPoint;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressUtil {
	private static final String TAG = "AddressUtil";

	/**
	 * Returns "" when the geocoder fails or finds nothing. Address lines are joined with no
	 * separator, and only a strictly longer string replaces the current pick, so on equal lengths
	 * the earliest match wins.
	 */
	public static String getAddressFromLocation(double lat, double lon){
		String returnAddress = "";
		try {
			Geocoder gc = new Geocoder(MobileTrackerClient.getInstance(), Locale.getDefault() );
			List<Address> addrList = gc.getFromLocation(lat, lon, 5);
			// No match can also come back as null, which keeps the empty address
			if (addrList == null) {
				return returnAddress;
			}
			ArrayList<String> addressLineList = new ArrayList<String>();
			for (Address address : addrList) {
				StringBuffer s = new StringBuffer();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					s.append(address.getAddressLine(i));
				}
				addressLineList.add(s.toString());
			}
			int addrLineMax = 0;
			for (String addressLine : addressLineList) {
				if (addressLine.length() > addrLineMax) {
					returnAddress  = addressLine;
					addrLineMax = addressLine.length();
				}			
			}
			Log.d(TAG, returnAddress);
			return returnAddress; 
		} catch(IOException e) {
			Toast.makeText(MobileTrackerClient.getInstance(), "Address error!!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return returnAddress;
	}
	
	/**
	 * The point is built with longitude first, then latitude. The finally block builds it from
	 * whatever lat and lng hold, so an IOException yields the 0,0 point.
	 */
	public static CGeoPoint getLocationFromAddress(String address){
		CGeoPoint mCGeoPoint;
		Double lat = 0.0, lng = 0.0;
		try {
			Log.d(TAG, "QueryAddress:" + address);
			Geocoder coder = new Geocoder(MobileTrackerClient.getInstance(), Locale.getDefault());
		    List<Address> addrList = coder.getFromLocationName(address, 5);
			// No match keeps the default 0,0 point
			if (addrList != null && !addrList.isEmpty()) {
				Address location = addrList.get(0);
				lat = GeoFenceUtil.reduceLatLngDigit(location.getLatitude());
				lng = GeoFenceUtil.reduceLatLngDigit(location.getLongitude());
				Log.d(TAG, "getAddrToLocation," + lat + ";" + lng);
			}
		} catch (IOException e){
			e.printStackTrace();
		} finally {
			mCGeoPoint = new CGeoPoint(lng, lat);
		}
		return mCGeoPoint;
	}
}
