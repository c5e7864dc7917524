/*
 * Draws a stored geofence on a Google map when a message arrives, and chooses which edit buttons
 * are visible. The setters supply the map, the button group, a fallback position and the fence,
 * and must all be called before any message is handled. DISPLAY_GEOFENCE_DEFAULT clears the map,
 * centres it on the fallback position and shows a "no setting" toast. DISPLAY_GEOFENCE draws a
 * rectangle, circle or polygon according to the fence type, with a red outline and a faint fill,
 * and centres the camera at zoom 13.
 */
package com.oblerel.activity.tab.geofence;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.oblerel.data.tracker.NewGeoFenceRange;
import com.oblerel.mobiletrackerclient.MobileTrackerClient;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.GeoFenceUtil;
import com.oblerel.utils.IPCConstants;

public class GeoFenceDisplayHandler extends Handler {
	private GoogleMap googleMap = null;
	private GeoFenceBtns geoFenceBtns;
	private NewGeoFenceRange geoFenceRange;
	private LatLng defaultPosition;
	private static final String TAG = "FenceDisplayHandler";

	public void setGeoFenceBtns(GeoFenceBtns geoFenceBtns) {
		this.geoFenceBtns = geoFenceBtns;
	}

	public void setDefaultPosition(LatLng defaultPoint) {
		defaultPosition = defaultPoint;
	}

	public void setDisplayMap(GoogleMap googleMap) {
		this.googleMap = googleMap;
	}

	public void setGeoFenceSource(NewGeoFenceRange geoFenceRange) {
		this.geoFenceRange = geoFenceRange;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Every message first hides all buttons, so each branch only turns on what it needs. A
		// message with any other what value leaves every button hidden.
		geoFenceBtns.setAllHidden();
		// display default geofence
		if (msg.what == ActTabTrackerRange.DISPLAY_GEOFENCE_DEFAULT) {
			Log.d(TAG, "DISPLAY_DEFAULT_GEOFENCE");
			googleMap.clear();
			// With no click listener, taps on the map do nothing while a fence is only being
			// displayed.
			googleMap.setOnMapClickListener(null);
			CameraUpdate retangleCenter = CameraUpdateFactory
					.newLatLngZoom(defaultPosition, 13);
			googleMap.moveCamera(retangleCenter);
			
			Toast.makeText(MobileTrackerClient.getInstance(),
					MobileTrackerClient.getInstance().getString(R.string.str_nosetting), Toast.LENGTH_SHORT).show();
			
			geoFenceBtns.setAllHidden();
			// When no fence exists, only the edit button stays, so the user can start creating
			// one.
			geoFenceBtns.btnEdit.setVisibility(View.VISIBLE);

		}
		// display geo-geofence
		if (msg.what == ActTabTrackerRange.DISPLAY_GEOFENCE) {
			Log.d(TAG, "DISPLAY_GEOFENCE_MODE");
			googleMap.setOnMapClickListener(null);
			geoFenceBtns.btnOk.setVisibility(View.VISIBLE);
			geoFenceBtns.btnEdit.setVisibility(View.VISIBLE);
			geoFenceBtns.btnDelete.setVisibility(View.VISIBLE);
			// For an unknown type the default case leaves the map uncleared and keeps older
			// overlays, while the ok, edit and delete buttons stay visible.
			switch (geoFenceRange.getType()) {
			// retangle--------------------------------------------
			case IPCConstants.GEOFENCE_RECTANGLE_TYPE:
				Log.d(TAG, "retangle");
				// remove all overlays
				googleMap.clear();

				// A rectangle is stored as two opposite corners in points 0 and 1, so the list
				// needs at least two entries.
				double tmplatitude1 = geoFenceRange.points.get(0).latitude;
				double tmplongitude1 = geoFenceRange.points.get(0).longitude;

				double tmplatitude2 = geoFenceRange.points.get(1).latitude;
				double tmplongitude2 = geoFenceRange.points.get(1).longitude;

				// The four corners are made by crossing the two latitudes with the two longitudes,
				// in an order that walks around the edge. For example, (10,20) and (12,25) give
				// (10,20), (10,25), (12,25), (12,20).
				LatLng LDownPt = new LatLng(tmplatitude1, tmplongitude1);
				LatLng RDownPt = new LatLng(tmplatitude1, tmplongitude2);
				LatLng LUpPt = new LatLng(tmplatitude2, tmplongitude2);
				LatLng RUpPt = new LatLng(tmplatitude2, tmplongitude1);

				Polygon polygon = googleMap
						.addPolygon(new PolygonOptions()
								.add(LDownPt, RDownPt, LUpPt, RUpPt)
								.strokeColor(Color.RED)
								.fillColor(Color.argb(20, 50, 0, 255)));
				// The camera is centred on GeoFenceUtil.getPolygonCenter of the polygon just
				// added, at zoom 13.
				CameraUpdate retangleCenter = CameraUpdateFactory
						.newLatLngZoom(GeoFenceUtil.getPolygonCenter(polygon
								.getPoints()), 13);
				googleMap.moveCamera(retangleCenter);
				break;

			// circle-----------------------------------------------
			case IPCConstants.GEOFENCE_CIRCLE_TYPE:
				Log.d(TAG, "circle");
				// remove all overlays
				googleMap.clear();
				double tmplatitude = geoFenceRange.points.get(0).latitude;
				double tmplongitude = geoFenceRange.points.get(0).longitude;
				// Point 0 is the centre. The radius is handed to CircleOptions.radius, which the
				// Maps API takes in metres.
				int tmpradius = geoFenceRange.getRadius();

				LatLng roundness = new LatLng(tmplatitude, tmplongitude);

				CircleOptions circle = new CircleOptions();
				circle.center(roundness);
				circle.radius(tmpradius);
				circle.strokeColor(Color.RED);
				// An alpha of 20 out of 255 keeps the fill mostly transparent, so the map stays
				// readable beneath it.
				circle.fillColor(Color.argb(20, 50, 0, 255));
				googleMap.addCircle(circle);
				CameraUpdate CircleCenter = CameraUpdateFactory
						.newLatLngZoom(roundness, 13);
				googleMap.moveCamera(CircleCenter);
				break;
			// polygon---------------------------------------------------
			case IPCConstants.GEOFENCE_POLYGON_TYPE:
				Log.d(TAG, "polygon");
				// remove all overlays
				googleMap.clear();
				PolygonOptions polygonOpt = new PolygonOptions();
				polygonOpt.strokeColor(Color.RED);
				polygonOpt.fillColor(Color.argb(20, 50, 0, 255));
				// Every stored point is added in list order. The Maps API closes the ring from the
				// last point back to the first.
				for (int i = 0; i < geoFenceRange.getPoints().size(); i++) {
					polygonOpt.add(new LatLng(geoFenceRange.points.get(i).latitude,
							geoFenceRange.points.get(i).longitude));
				}
				googleMap.addPolygon(polygonOpt);
				// The centre is taken from the options' own point list, because no Polygon object
				// is kept in this case.
				CameraUpdate polygonCenter = CameraUpdateFactory.newLatLngZoom(
						GeoFenceUtil.getPolygonCenter(polygonOpt.getPoints()),
						13);
				googleMap.moveCamera(polygonCenter);
				break;
			default:
				break;
			}
		}// geo-fence display mode end
	}

}
