/*
 * Longitude and latitude point whose constructor rounds each coordinate to at most six fraction
 * digits before storing it.
 */
package com.oblerel.data.tracker;

import java.text.NumberFormat;
import java.util.Locale;

public class CGeoPoint {
	public double longitude;
	public double latitude;

	public CGeoPoint(double lon, double lat) {
		super();
		this.longitude = inAdjust6Digit(lon);
		this.latitude = inAdjust6Digit(lat);
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public double inAdjust6Digit(double d) {
		// 固定用 US 格式，保证 Double.valueOf 能解析
		NumberFormat f = NumberFormat.getInstance(Locale.US);
		f.setMaximumFractionDigits(6);
		f.setGroupingUsed(false);
		// Formatting and then reparsing does the rounding, so 116.3974289 becomes 116.397429;
		// grouping is off so that no separator breaks the parse.
		return Double.valueOf(f.format(d));
	}
}
