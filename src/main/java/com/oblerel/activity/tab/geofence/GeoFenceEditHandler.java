/*
 * Drives the geofence edit screen on a Google map as an Android Handler: each dispatched message
 * first clears the map and the buttons, then sets up circle, rectangle or polygon editing
 * according to its what value. The range-type button steps from circle to rectangle to polygon and
 * back to circle by posting the next mode's message to this same handler, and Cancel hands the
 * map, buttons, position and range to a new GeoFenceDisplayHandler. The listeners each mode
 * installs share this handler's fields: the radius, the shapes on the map, the corner markers and
 * the rotated flag. Every Ok writes the edited shape into the shared geoFenceRange and posts it,
 * with the tracker id, as JSON through an HTTP service intent whose answer is passed to the
 * activity. All setters must be called before the first message arrives.
 */
package com.oblerel.activity.tab.geofence;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.oblerel.activity.tab.basic.SettingItem;
import com.oblerel.data.tracker.CGeoPoint;
import com.oblerel.data.tracker.NewGeoFenceRange;
import com.oblerel.data.tracker.NewUpdateGeoFenceRange;
import com.oblerel.httpsutil.HttpIntentFactory;
import com.oblerel.mobiletrackerclient.R;
import com.oblerel.utils.GeoFenceUtil;
import com.oblerel.utils.HttpRspReceiver;
import com.oblerel.utils.IPCConstants;
import com.oblerel.utils.Urls;
import com.oblerel.volley.utils.VolleyHttpReq;
import com.oblerel.volley.utils.VolleyReqFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief Message process class for GeoFence edit UI control.
 * 
 */
public class GeoFenceEditHandler extends Handler {
    private static final String TAG = "FenceEditHandler";

    /**
     * Polygon mode counts taps against this limit; the check in the tap listener trips once the
     * tap count is above it.
     */
    private static final int POLYGON_PT_MAXIMUM = 15;
    /**
     * Used as the least number of taps before the polygon can be rotated or sent, and in rectangle
     * mode as a bound the outline's point count must exceed.
     */
    private static final int POLYGON_PT_MINIMUM = 3;
    /**
     * Passed as is to GeoFenceUtil.rotateThePolygone by the clockwise buttons; the
     * counter-clockwise buttons pass its negation, so one click of each turns the shape back by
     * the same amount.
     */
    private static final int ROTATION_ANGLE = 15;
    private static final int ROTATION_INVERS_ANGLE = -ROTATION_ANGLE;
    /**
     * Google Maps circle radii are in meters, so circle mode starts with a 400 m fence; radius is
     * reset to this on every message.
     */
    private static final double DEFAULT_RADIUS = 400;
    /**
     * The zoom-in button adds RADIUS_MODIFY_UNIT only while radius is below this, and since radius
     * moves in steps of 50 from 400, it stops at exactly 2000.
     */
    private static final int MAX_RADUIS = 2000;
    /**
     * The zoom-out button subtracts RADIUS_MODIFY_UNIT only while radius is above this, so the
     * smallest radius reached is exactly 100.
     */
    private static final int MIN_RADIUS = 100;
    private static final int RADIUS_MODIFY_UNIT = 50;
    
    private GoogleMap googleMap;
    private GeoFenceBtns geoFenceBtns;
    private NewGeoFenceRange geoFenceRange;
    private LatLng defaultPosition;
    /**
     * Set by the rotate buttons of either rectangle or polygon mode and cleared only after the
     * rectangle-mode Ok sends, so its value is not reset by a mode switch; rectangle-mode Ok reads
     * it to choose polygon or rectangle output.
     */
    private boolean isGeoFenceRotated;
    private Context context = null;
    /**
     * Current circle radius in meters, changed in steps of 50 by the zoom buttons and cast to int
     * when sent.
     */
    private double radius = 0;
    /**
     * Tracker id written as tid into every update request.
     */
    private int mTid = 0;
    /**
     * Holds the points tapped in polygon mode; replaced by an empty one each time polygon mode is
     * set up, and the rotate and Ok checks count its points rather than those of polygonOnMap.
     */
    private PolygonOptions polygonOpt;
    /**
     * the markers list is for geofence contour control.
     * 
     * */
    private ArrayList<Marker> rectangleMarkerList;
    /**
     * the polygonGuideMarker is displayed only for user around the position 
     * when use polygon way to geo fence.
     * */
    private Marker polygonGuideMarker;
    /**
     * it shows the geo the 4 point by default, for controlling the area 
     * of geo fence when used rectangle way to edit. 
     * */
    private Polygon polygonOnMap;
    /** this circleOnMap object controls the geo fence area by Ok button*/
    private Circle circleOnMap;
    /**
     * Read by DecodeFenceSettingFactory together with geoFenceRange at the start of every Ok
     * click.
     */
    ArrayList<SettingItem> fenceSetting;

    /**
     * Each setter only stores its argument; dispatchMessage and its listeners use the map,
     * buttons, position, context and range without null checks, so they must be set before the
     * first message.
     */
    public void setDisplayMap(GoogleMap mGoogleMap) {
        googleMap = mGoogleMap;
    }

    public void setGeoFenceBtns(GeoFenceBtns mGeoFenceBtns) {
        geoFenceBtns = mGeoFenceBtns;
    }

    /**
     * This object is changed in place by every Ok click and is the same object that Cancel hands
     * to GeoFenceDisplayHandler.
     */
    public void setGeoFenceSource(NewGeoFenceRange range) {
        geoFenceRange = range;
    }

    public void setDefaultPosition(LatLng position) {
        defaultPosition = position;
    }

    /**
     * Ok clicks cast this to ActTabTrackerRange for the response listener and call startService on
     * it, so it must be that activity.
     */
    public void setContext(Context ctx) {
        context = ctx;
    }

    public void setTrackerID(int tid) {
        mTid = tid;
    }

    public void setFenceSetting( ArrayList<SettingItem> mSetting ) {
        fenceSetting = mSetting;
    }

    /**
     * Runs the mode set-up after super.dispatchMessage for every message; a what value that
     * matches none of the three modes leaves only the reset state below.
     */
    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        /**
         * initial the google map display preparation
         * */
        googleMap.clear();
        // Removing the tap listener ends point collection from a previous polygon mode; only
        // polygon mode installs it again.
        googleMap.setOnMapClickListener(null);
        geoFenceBtns.setAllHidden();
        // Each entry into circle mode starts from the default radius, whatever the zoom buttons
        // did before.
        radius = DEFAULT_RADIUS;
        geoFenceBtns.btnRangeType.setOnClickListener(null);
        geoFenceBtns.btnOk.setVisibility(View.VISIBLE);
        geoFenceBtns.btnCancel.setVisibility(View.VISIBLE);
        // Cancel sends nothing: it builds a display handler from the current objects and asks it
        // for the default display, leaving edit mode.
        geoFenceBtns.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GeoFenceDisplayHandler fenceDisplayHandler = new GeoFenceDisplayHandler();
                fenceDisplayHandler.setDisplayMap(googleMap);
                fenceDisplayHandler.setDefaultPosition(defaultPosition);
                fenceDisplayHandler.setGeoFenceBtns(geoFenceBtns);
                fenceDisplayHandler.setGeoFenceSource(geoFenceRange);
                fenceDisplayHandler.sendEmptyMessage(ActTabTrackerRange.DISPLAY_GEOFENCE_DEFAULT);
            }
        });
        geoFenceBtns.btnRangeType.setVisibility(View.VISIBLE);
        /**
         * Circle Edit Mode
         * */
        if (msg.what == ActTabTrackerRange.EDIT_CIRCLE_FENCE) {
            Log.d(TAG, "EDIT_CIRCLE_FENCE");
            geoFenceBtns.btnRangeType
                    .setImageResource(R.drawable.draw_circle);
            // Two markers at the same place: the plain one keeps showing the default position, the
            // draggable one with the range icon is the one the user moves to set the center.
            MarkerOptions defautCenterOpt = new MarkerOptions();
            MarkerOptions circleCenterMarkOpt = new MarkerOptions();
            circleCenterMarkOpt.position(defaultPosition);
            defautCenterOpt.position(defaultPosition);
            circleCenterMarkOpt
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.range_marker));
            circleCenterMarkOpt.draggable(true);
            googleMap.addMarker(defautCenterOpt);
            googleMap.addMarker(circleCenterMarkOpt);

            CircleOptions circle = new CircleOptions();
            circle.center(defaultPosition);
            circle.radius(radius);
            circle.strokeColor(Color.RED);
            circle.fillColor(Color.argb(20, 50, 0, 255));
            // Zoom level 13 centered on the default position, so the whole 400 m circle is in
            // view.
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
                    defaultPosition, 13);
            // Kept in a field because the drag, zoom and Ok listeners all act on this circle.
            circleOnMap = googleMap.addCircle(circle);
            googleMap.moveCamera(center);

            // The circle is hidden while a marker is dragged and recentered on its drop point when
            // the drag ends; nothing happens during the drag itself.
            googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDrag(Marker arg0) {
                }

                @Override
                public void onMarkerDragEnd(Marker arg0) {
                    Log.d(TAG, arg0.getPosition().toString());
                    circleOnMap.setCenter(arg0.getPosition());
                    circleOnMap.setVisible(true);
                }

                @Override
                public void onMarkerDragStart(Marker arg0) {
                    circleOnMap.setVisible(false);
                }
            });
            
            geoFenceBtns.btnZoomIn.setEnabled(true);
            geoFenceBtns.btnZoomIn.setVisibility(View.VISIBLE);
            geoFenceBtns.btnZoomIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: starting at 400, 32 clicks add 50 each up to 2000; at 2000 the
                    // check fails and further clicks do nothing.
                    if( radius < MAX_RADUIS ){
                        radius+= RADIUS_MODIFY_UNIT;
                        circleOnMap.setRadius(radius);
                        Log.d(TAG, "mRadius:" + radius);
                    }
                }
            });

            geoFenceBtns.btnZoomOut.setEnabled(true);
            geoFenceBtns.btnZoomOut.setVisibility(View.VISIBLE);
            geoFenceBtns.btnZoomOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: starting at 400, 6 clicks go down to 100; at 100 the check fails
                    // and the radius stays there.
                    if( radius > MIN_RADIUS ){
                        radius-= RADIUS_MODIFY_UNIT;
                        circleOnMap.setRadius(radius);
                        Log.d(TAG, "mRadius:" + radius);
                    } 
                }
            });
            
            geoFenceBtns.btnOk.setOnClickListener(new View.OnClickListener() {    
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "geoFenceBtns.btnOk click");
                    NewUpdateGeoFenceRange updateGeoFenceRange = new NewUpdateGeoFenceRange();
                    // Called before the shape fields are written, so type, radius and points set
                    // below take precedence over anything the call put there.
                    DecodeFenceSettingFactory.DecodeFenceSetting(fenceSetting, geoFenceRange);
                    geoFenceRange.type = IPCConstants.GEOFENCE_CIRCLE_TYPE;
                    geoFenceRange.radius = (int) radius;
                    geoFenceRange.points.clear();
                    // A circle is sent as one point, its current center, with CGeoPoint taking
                    // longitude before latitude as everywhere in this class.
                    geoFenceRange.points.add(new CGeoPoint(circleOnMap.getCenter().longitude, 
                                                           circleOnMap.getCenter().latitude));
                    updateGeoFenceRange.tid = mTid;
                    updateGeoFenceRange.range = geoFenceRange;
                    
                    String reqData = new Gson().toJson(updateGeoFenceRange);
                    // The receiver is created on the thread running the click, the main one, and
                    // forwards the HTTP result to the activity as listener.
                    HttpRspReceiver httpRspReceiver = new HttpRspReceiver(new Handler());
                    httpRspReceiver.setIHttpResultReceiverListener((ActTabTrackerRange)context);
                    // POSTs the JSON of tid and range as bytes to the tracker-range update URL
                    // with a JSON content type.
                    VolleyHttpReq mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, 
                                                                               reqData.getBytes(), 
                                                                               Urls.UPDATE_TRACKER_RANGE, 
                                                                               IPCConstants.CONTENT_TYPE_JSON, false );
                    Intent mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, httpRspReceiver);
                    // The request runs in the service the intent names; this click returns at once
                    // and the result arrives later through httpRspReceiver.
                    context.startService(mHttpIntent);
                }
            });

            geoFenceBtns.btnRangeType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rectangle message is queued, not run here: when it is dispatched, the
                    // reset at the top clears this circle before rectangle mode is built.
                    sendEmptyMessage(ActTabTrackerRange.EDIT_RECTANGLE_MODE);
                }
            });
        }

        /**
         * Rectangle Edit Mode
         * */
        if (msg.what == ActTabTrackerRange.EDIT_RECTANGLE_MODE) {
            // In rectangle mode two corner markers span an axis-aligned box, the rotate buttons
            // turn it, and Ok sends either its two corners or, once rotated, all its points.
            googleMap.clear();
            Log.d(TAG, "EDIT_RECTANGLE_MODE");
            /**
             * default rectangle size in degrees
             * */
            double height = 0.012;
            // With height and width added to the default position these give the starting box; the
            // same offsets are used on every entry.
            double width = 0.006;
            /**
             * open modify polygon from rectangle
             * */
            geoFenceBtns.btnRangeType
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmptyMessage(ActTabTrackerRange.EDIT_POLYGON_MODE);
                }
            });
            
            geoFenceBtns.btnRangeType
                    .setImageResource(R.drawable.draw_rectangle);
            // Radius plays no part in this mode, so the zoom buttons are hidden and disabled.
            geoFenceBtns.btnZoomIn.setEnabled(false);
            geoFenceBtns.btnZoomIn.setVisibility(View.INVISIBLE);
            geoFenceBtns.btnZoomOut.setEnabled(false);
            geoFenceBtns.btnZoomOut.setVisibility(View.INVISIBLE);
            /***
             * The four corner points; the left-down corner
             * sits on the default position.
             * 
             *  LuLat • • • • RuLat 
             *  •               •
             *  •               •
             *  LDLat • • • • RDLat  
             ***/
            MarkerOptions mRightUpMarkOpt = new MarkerOptions();
            MarkerOptions mLeftDownMarkOpt = new MarkerOptions();
            // Example: with the default position at (30.000, 120.000) the corners are LD (30.000,
            // 120.000), LU (30.012, 120.000), RU (30.012, 120.006) and RD (30.000, 120.006).
            LatLng mRULatLng = new LatLng(defaultPosition.latitude + height,
                    defaultPosition.longitude + width);
            LatLng mLULatLng = new LatLng(defaultPosition.latitude + height,
                    defaultPosition.longitude);
            LatLng mLDLatLng = new LatLng(defaultPosition.latitude,
                    defaultPosition.longitude);
            LatLng mRDLatLng = new LatLng(defaultPosition.latitude,
                    defaultPosition.longitude + width);
            // Only the left-down and right-up corners get draggable markers; the other two corners
            // are derived from them when a drag ends.
            mRightUpMarkOpt.position(mRULatLng).draggable(true);
            mLeftDownMarkOpt.position(mLDLatLng).draggable(true);
            
            /**
             * add center mark on map
             * */
            MarkerOptions mDefautCenterMarkerOpt = new MarkerOptions();
            mDefautCenterMarkerOpt.position(defaultPosition);
            googleMap.addMarker(mDefautCenterMarkerOpt);
            /**
             * put the rectangle edge to polygon
             * */
            rectangleMarkerList = new ArrayList<Marker>();
            // This local shadows the polygonOpt field, so the field that polygon mode checks is
            // not touched here.
            PolygonOptions polygonOpt = new PolygonOptions();
            polygonOpt.geodesic(true);
            polygonOpt.strokeColor(Color.RED).fillColor(Color.argb(20, 50, 0, 255));
            // The four corners go in LD, LU, RU, RD order, so the outline goes around the box
            // without crossing.
            polygonOpt.add(mLDLatLng, mLULatLng, mRULatLng, mRDLatLng);
            mLeftDownMarkOpt.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.range_marker));
            mRightUpMarkOpt.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.range_marker));
            // polygonOnMap is the outline that the rotate, drag and Ok listeners all read and
            // replace.
            polygonOnMap = googleMap.addPolygon(polygonOpt);
            Marker tmpleftDownMark = googleMap.addMarker(mLeftDownMarkOpt);
            rectangleMarkerList.add(tmpleftDownMark);
            Marker tmprightUpMark = googleMap.addMarker(mRightUpMarkOpt);
            rectangleMarkerList.add(tmprightUpMark);
            geoFenceBtns.btnClockWise.setVisibility(View.VISIBLE);
            geoFenceBtns.btnCounterClockWise.setVisibility(View.VISIBLE);
            /**
             * rotate the rectangle; its corner markers are hidden afterwards
             * */
            geoFenceBtns.btnCounterClockWise
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The box always has four corners, so this passes here; each click
                            // starts from the current points, so clicks add up, two of them
                            // turning the box by twice the angle.
                            if (polygonOnMap.getPoints().size() > POLYGON_PT_MINIMUM) {

                                List<LatLng> rectanglePtsOnMap = polygonOnMap
                                        .getPoints();
                                // The box turns about the point GeoFenceUtil.getPolygonCenter
                                // returns, and the turned points replace the outline.
                                LatLng boundCenter = GeoFenceUtil.getPolygonCenter(rectanglePtsOnMap);
                                ArrayList<LatLng> newPolygonList = GeoFenceUtil.rotateThePolygone(
                                                                         ROTATION_INVERS_ANGLE, boundCenter, rectanglePtsOnMap);
                                polygonOnMap.setPoints(newPolygonList);
                                polygonOnMap.setVisible(true);
                                isGeoFenceRotated = true;
                                // After a turn the two markers no longer sit on corners, so they
                                // are hidden and the flag makes Ok send all points as a polygon.
                                rectangleMarkerList.get(0).setVisible(false);
                                rectangleMarkerList.get(1).setVisible(false);
                            }
                        }
                    });

            geoFenceBtns.btnClockWise
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Same as the counter-clockwise button but with the positive angle.
                            if (polygonOnMap.getPoints().size() > POLYGON_PT_MINIMUM) {

                                List<LatLng> rectanglePtsOnMap = polygonOnMap
                                        .getPoints();
                                LatLng boundCenter = GeoFenceUtil.getPolygonCenter(rectanglePtsOnMap);
                                ArrayList<LatLng> newPolygonList = GeoFenceUtil
                                        .rotateThePolygone(ROTATION_ANGLE, boundCenter,
                                                rectanglePtsOnMap);
                                polygonOnMap.setPoints(newPolygonList);
                                polygonOnMap.setVisible(true);
                                isGeoFenceRotated = true;
                                rectangleMarkerList.get(0).setVisible(false);
                                rectangleMarkerList.get(1).setVisible(false);
                            }
                        }
                    });

            googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDrag(Marker arg0) {
                }

                @Override
                public void onMarkerDragEnd(Marker arg0) {
                    // Builds an axis-aligned box from the two marker positions alone, so a turn is
                    // lost if this runs after rotating; the points go in the order marker 1,
                    // (marker 0 latitude, marker 1 longitude), marker 0, (marker 1 latitude,
                    // marker 0 longitude).
                    ArrayList<LatLng> newPolygonList = new ArrayList<LatLng>();
                    LatLng NewluLatLng;
                    LatLng NewRDLatLng;
                    LatLng NewruLatLng;
                    LatLng NewLDwonLatLng;
                    Log.d(TAG, "arg0:" + arg0.getId());
                    // Example: marker 0 at (30.000, 120.000) and marker 1 dragged to (30.020,
                    // 120.010) give (30.020, 120.010), (30.000, 120.010), (30.000, 120.000),
                    // (30.020, 120.000), still the four corners in turn.
                    NewluLatLng = new LatLng(rectangleMarkerList
                            .get(0).getPosition().latitude, rectangleMarkerList
                            .get(1).getPosition().longitude);
                    NewRDLatLng = new LatLng(rectangleMarkerList
                            .get(1).getPosition().latitude, rectangleMarkerList
                            .get(0).getPosition().longitude);
                    NewLDwonLatLng = rectangleMarkerList
                            .get(1).getPosition();
                    NewruLatLng = rectangleMarkerList
                            .get(0).getPosition();
                    newPolygonList.add(NewLDwonLatLng);
                    newPolygonList.add(NewluLatLng);
                    newPolygonList.add(NewruLatLng);
                    newPolygonList.add(NewRDLatLng);
                    polygonOnMap.setPoints(newPolygonList);
                    polygonOnMap.setVisible(true);
                }

                @Override
                public void onMarkerDragStart(Marker arg0) {
                    // The outline is hidden for the whole drag and shown again once
                    // onMarkerDragEnd rebuilds it.
                    polygonOnMap.setVisible(false);
                }
            });

            /**
             * send the rectangle, or the rotated one as polygon, to the server
             * 
             * */
            geoFenceBtns.btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Called before the shape fields are set, so the points and type written below
                    // take precedence over it.
                    DecodeFenceSettingFactory.DecodeFenceSetting(fenceSetting, geoFenceRange);
                    if (isGeoFenceRotated) {
                        Log.d(TAG, "by polygon interface,");
                        geoFenceRange.points.clear();
                        List<LatLng> polygomPts = polygonOnMap.getPoints();
                        // A turned box is no longer axis-aligned, so every point of the outline is
                        // copied, in map order, as longitude and latitude.
                        for (int i = 0; i < polygomPts.size(); i++) {
                            double lat = polygomPts.get(i).latitude;
                            double lng = polygomPts.get(i).longitude;
                            CGeoPoint mCGeoPoint = new CGeoPoint(lng, lat);
                            geoFenceRange.points.add(mCGeoPoint);
                        }
                        geoFenceRange.type = IPCConstants.GEOFENCE_POLYGON_TYPE;
                    }else{
                        Log.d(TAG, "by rectangle interface,");
                        // An unturned box is reduced to two corners found by GeoFenceUtil; each
                        // helper is called twice, once for latitude and once for longitude.
                        double luLat = GeoFenceUtil.getLUptFromPolygon(polygonOnMap.getPoints()).latitude;
                        double luLng = GeoFenceUtil.getLUptFromPolygon(polygonOnMap.getPoints()).longitude;
                        double rdLat = GeoFenceUtil.getRDptFromPolygon(polygonOnMap.getPoints()).latitude;
                        double rdLng = GeoFenceUtil.getRDptFromPolygon(polygonOnMap.getPoints()).longitude;
    
                        CGeoPoint mLeftUpPt = new CGeoPoint(luLng, luLat);
                        CGeoPoint mRightDownPt = new CGeoPoint(rdLng, rdLat);
    
                        geoFenceRange.points.clear();
                        // The right-down corner is added first and the left-up corner second.
                        geoFenceRange.points.add(mRightDownPt);
                        geoFenceRange.points.add(mLeftUpPt); 
                        geoFenceRange.type = IPCConstants.GEOFENCE_RECTANGLE_TYPE;
                    }
                    
                    NewUpdateGeoFenceRange updateGeoFenceRange = new NewUpdateGeoFenceRange();
                    updateGeoFenceRange.tid = mTid;
                    updateGeoFenceRange.range = geoFenceRange;
                    String reqData = new Gson().toJson(updateGeoFenceRange);
                    HttpRspReceiver httpRspReceiver = new HttpRspReceiver(new Handler());
                    httpRspReceiver.setIHttpResultReceiverListener((ActTabTrackerRange)context);
                    VolleyHttpReq mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, 
                                                                               reqData.getBytes(), 
                                                                               Urls.UPDATE_TRACKER_RANGE, 
                                                                               IPCConstants.CONTENT_TYPE_JSON, false );
                    Intent mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, httpRspReceiver);
                    context.startService(mHttpIntent);
                    // Cleared only after a send, so a rotation made before an earlier Cancel or
                    // mode switch still counts here.
                    isGeoFenceRotated = false;
                }
            });
        }
        /**
         * free draw polygon range Mode for control special range
         * */
        if (msg.what == ActTabTrackerRange.EDIT_POLYGON_MODE) {
            // Polygon mode: each map tap adds a point, the rotate buttons turn the shape and stop
            // tapping, and Ok checks the shape before sending it.
            Log.d(TAG, "EDIT_POLYGON_MODE");
            
            geoFenceBtns.btnRangeType
                    .setImageResource(R.drawable.draw_polygon);
            
            geoFenceBtns.btnRangeType.setVisibility(View.VISIBLE);
            // Last step of the mode cycle: polygon goes back to circle.
            geoFenceBtns.btnRangeType
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendEmptyMessage(ActTabTrackerRange.EDIT_CIRCLE_FENCE);
                        }
                    });

            geoFenceBtns.btnZoomIn.setEnabled(false);
            geoFenceBtns.btnZoomIn.setVisibility(View.INVISIBLE);
            geoFenceBtns.btnZoomOut.setEnabled(false);
            geoFenceBtns.btnZoomOut.setVisibility(View.INVISIBLE);
            // Cleared again after the top reset, then the center marker is put back so the user
            // has a reference point while tapping.
            googleMap.clear();
            MarkerOptions defautCenterOpt = new MarkerOptions();
            defautCenterOpt.position(defaultPosition);
            googleMap.addMarker(defautCenterOpt);
            /**
             * once the polygon has more than 15 points, drawing starts over
             * */
            polygonOpt = new PolygonOptions();
            polygonOpt.strokeColor(Color.RED);
            polygonOpt.fillColor(Color.argb(20, 50, 0, 255));
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                // One options object is reused and only its position changes on each tap.
                MarkerOptions markerOpt = new MarkerOptions();
                @Override
                public void onMapClick(LatLng point) {
                    // Clearing on every tap removes the previous guide marker and polygon, so only
                    // the latest of each is on the map, redrawn from all taps so far.
                    googleMap.clear();
                    polygonOpt.add(point);
                    /**
                     * the center will not be clear after clear garbage polygon points. 
                     * */
                    MarkerOptions defautCenterOpt = new MarkerOptions();
                    defautCenterOpt.position(defaultPosition);
                    googleMap.addMarker(defautCenterOpt);
                    
                    // The guide marker sits on the latest tap, and polygonOnMap now points at the
                    // polygon drawn from all taps.
                    polygonGuideMarker = googleMap.addMarker(markerOpt.position(point));
                    polygonOnMap = googleMap.addPolygon(polygonOpt);
                    Log.d(TAG, point.toString());
                    
                    // The taps are counted in polygonOpt: the drawn polygon's ring also holds
                    // the closing point. The limit trips on the 16th point, which is drawn
                    // briefly. Message 4 is queued and rebuilds this mode with a new, empty
                    // polygonOpt, so drawing starts over from zero points.
                    if (polygonOpt.getPoints().size() > POLYGON_PT_MAXIMUM) {
                        Toast.makeText(context, "over the 15 Points limit",
                                Toast.LENGTH_SHORT).show();
                        sendEmptyMessage(ActTabTrackerRange.EDIT_POLYGON_MODE);
                    }
                }
            });

            // Rotate buttons are shown in this mode too but act on the tapped polygon.
            geoFenceBtns.btnClockWise.setVisibility(View.VISIBLE);
            geoFenceBtns.btnCounterClockWise.setVisibility(View.VISIBLE);
            /**
             * rotate the polygon; further drawing is stopped afterwards
             * */
            geoFenceBtns.btnCounterClockWise
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Counts taps in polygonOpt, so at least three points must have been
                            // tapped in this mode before rotating.
                            if (polygonOpt.getPoints().size() >= POLYGON_PT_MINIMUM) {
                                List<LatLng> polygonPtsOnMap = polygonOnMap
                                        .getPoints();
                                Log.d(TAG, "" + polygonPtsOnMap + polygonPtsOnMap.size() );
                                
                                // Turns the drawn outline about the point
                                // GeoFenceUtil.getPolygonCenter returns; polygonOpt keeps the
                                // unturned taps.
                                LatLng polgonCenterPt = GeoFenceUtil.getPolygonCenter(polygonPtsOnMap);
                                ArrayList<LatLng> newPolygonPtsList = GeoFenceUtil
                                        .rotateThePolygone(ROTATION_INVERS_ANGLE, polgonCenterPt,
                                                polygonPtsOnMap);
                                Log.d(TAG, "" + newPolygonPtsList +  newPolygonPtsList.size() );
                                // The guide marker no longer sits on a turned point, so it is
                                // hidden.
                                polygonGuideMarker.setVisible(false);
                                polygonOnMap.setPoints(newPolygonPtsList);
                                isGeoFenceRotated = true;
                                // A later tap would redraw the polygon from the unturned taps in
                                // polygonOpt and undo the turn, so tapping is switched off after a
                                // rotation.
                                googleMap.setOnMapClickListener(null);
                            }
                        }
                    });

            geoFenceBtns.btnClockWise
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Same as the counter-clockwise button but with the positive angle.
                            if (polygonOpt.getPoints().size() >= POLYGON_PT_MINIMUM) {
                                List<LatLng> polygonPtsOnMap = polygonOnMap
                                        .getPoints();
                                Log.d(TAG, "" + polygonPtsOnMap + polygonPtsOnMap.size() );
                                LatLng polgonCenterPt = GeoFenceUtil.getPolygonCenter(polygonPtsOnMap);
                                ArrayList<LatLng> newPolygonPtsList = GeoFenceUtil
                                        .rotateThePolygone(ROTATION_ANGLE, polgonCenterPt,
                                                polygonPtsOnMap);
                                Log.d(TAG, "" + newPolygonPtsList + newPolygonPtsList.size() );
                                polygonGuideMarker.setVisible(false);
                                polygonOnMap.setPoints(newPolygonPtsList);
                                isGeoFenceRotated = true;
                                googleMap.setOnMapClickListener(null);
                            }
                        }
                    });
            /**
             * send the polygon to the server
             * 
             * */
            geoFenceBtns.btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "by polygon interface,");
                    // As for the rotate buttons: until three points are tapped in this mode,
                    // polygonOnMap is not this mode's polygon (it may be the rectangle's), so
                    // only the shape warning is shown.
                    if (polygonOpt.getPoints().size() < POLYGON_PT_MINIMUM) {
                        Toast.makeText(context, context.getString(R.string.str_warning_geofence_shape_error),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // From here geoFenceRange is overwritten even when a shape check below refuses
                    // to send it.
                    DecodeFenceSettingFactory.DecodeFenceSetting(fenceSetting, geoFenceRange);
                    List<LatLng> polygonPtsOnMap = polygonOnMap.getPoints();
                    geoFenceRange.points.clear();
                    geoFenceRange.type = IPCConstants.GEOFENCE_POLYGON_TYPE;
                    // Copies every point of the drawn outline, turned or not, as longitude and
                    // latitude.
                    for (int i = 0; i < polygonPtsOnMap.size(); i++) {
                        double lat = polygonPtsOnMap.get(i).latitude;
                        double lng = polygonPtsOnMap.get(i).longitude;
                        CGeoPoint mCGeoPoint = new CGeoPoint(lng, lat);
                        geoFenceRange.points.add(mCGeoPoint);
                    }
                    
                    NewUpdateGeoFenceRange mNewUpdateGeoFenceRange = new NewUpdateGeoFenceRange();
                    mNewUpdateGeoFenceRange.tid = mTid;
                    mNewUpdateGeoFenceRange.range = geoFenceRange;
                    String reqData = new Gson().toJson(mNewUpdateGeoFenceRange);
                    
                    // reqData is built before the checks but sent only when isComplexPolygon
                    // returns false and the ring, closing point included, has at least four
                    // points: a triangle is sent, one or two points get the shape warning.
                    if ( GeoFenceUtil.isComplexPolygon( polygonOnMap.getPoints() ) ) {
                        Toast.makeText(context, context.getString(R.string.str_warning_geofence_shape_error),
                                Toast.LENGTH_SHORT).show();
                    } else if ( polygonOnMap.getPoints().size() < 4 ) {
                        Toast.makeText(context, context.getString(R.string.str_warning_geofence_shape_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        HttpRspReceiver httpRspReceiver = new HttpRspReceiver(new Handler());
                        httpRspReceiver.setIHttpResultReceiverListener((ActTabTrackerRange)context);
                        VolleyHttpReq mVolleyHttpReq = VolleyReqFactory.getHttpReq(IPCConstants.HTTP_POST, 
                                                                                   reqData.getBytes(), 
                                                                                   Urls.UPDATE_TRACKER_RANGE, 
                                                                                   IPCConstants.CONTENT_TYPE_JSON, false );
                        Intent mHttpIntent = HttpIntentFactory.getHttpServiceIntent(mVolleyHttpReq, httpRspReceiver);
                        context.startService(mHttpIntent);
                    }
                }
            });
        }
    }
}
