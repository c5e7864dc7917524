// A small stand-in for Google Play services' com.google.android.gms.maps.GoogleMap, written from its
// callers in this project. No tiles and no drawing of shapes: it keeps the markers, circles,
// polygons and polylines the screens add (clear() empties them), follows the camera, and gives its
// SupportMapFragment a plain view (one background colour per map type) that turns touches into the
// listener calls the screens set:
// - a tap away from markers hides the info window and calls OnMapClickListener.onMapClick;
// - a tap within 24dp of a visible marker's point calls OnMarkerClickListener.onMarkerClick with
//   that Marker (the one addMarker returned); if there is no listener or it returns false, the
//   marker's info window is shown and the camera centres on it, keeping the zoom;
// - a long press (ViewConfiguration.getLongPressTimeout(), timed by the events' own times) on a
//   draggable visible marker starts a drag: onMarkerDragStart, then each move sets the marker's
//   position under the finger and calls onMarkerDrag, and the release sets it and calls
//   onMarkerDragEnd.
// Screen points and LatLng are mapped linearly about the view centre, which shows the camera
// target: one pixel is 360 / (256 * density * 2^zoom) degrees, east to the right, north up.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final int COLOR_NORMAL = 0xFFE8E4DA;
    private static final int COLOR_HYBRID = 0xFF4B5A3F;
    private static final float MARKER_HIT_RADIUS_DP = 24f;

    /** Marker ids stay unique across clear() and across maps. */
    private static int sNextMarkerId = 0;

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Circle> mCircles = new ArrayList<Circle>();
    private final List<Polygon> mPolygons = new ArrayList<Polygon>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final UiSettings mUiSettings = new UiSettings();
    private int mMapType = MAP_TYPE_NORMAL;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);

    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMarkerDragListener mOnMarkerDragListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private MapTouchView mView;
    private View mInfoWindow;
    private Marker mInfoWindowMarker;

    GoogleMap() {
    }

    /** Makes the view SupportMapFragment shows. */
    View createView(Context context) {
        mView = new MapTouchView(context);
        mView.setBackgroundColor(mMapType == MAP_TYPE_NORMAL ? COLOR_NORMAL : COLOR_HYBRID);
        return mView;
    }

    public final UiSettings getUiSettings() {
        return mUiSettings;
    }

    public final void setMapType(int type) {
        mMapType = type;
        if (mView != null) {
            mView.setBackgroundColor(type == MAP_TYPE_NORMAL ? COLOR_NORMAL : COLOR_HYBRID);
        }
    }

    public final void clear() {
        mMarkers.clear();
        mCircles.clear();
        mPolygons.clear();
        mPolylines.clear();
        hideInfoWindow();
    }

    public final Marker addMarker(MarkerOptions options) {
        final Marker[] made = new Marker[1];
        made[0] = new Marker("m" + sNextMarkerId++, options, new Runnable() {
            @Override
            public void run() {
                showInfoWindow(made[0]);
            }
        });
        mMarkers.add(made[0]);
        return made[0];
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public final Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        mPolygons.add(polygon);
        return polygon;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    public final void moveCamera(CameraUpdate update) {
        mCamera = new CameraPosition(update.target, update.zoom);
        if (mView != null) {
            mView.requestLayout();
        }
    }

    /** Moves at once; the end state is that of the animation. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final CameraPosition getCameraPosition() {
        return mCamera;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mOnMarkerDragListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * Asks the adapter for getInfoWindow, then getInfoContents (put in a plain white frame), and
     * shows the result in the map's view above the marker, replacing any window shown before.
     */
    private void showInfoWindow(Marker marker) {
        if (mInfoWindowAdapter == null) {
            return;
        }
        View window = mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            View contents = mInfoWindowAdapter.getInfoContents(marker);
            if (contents == null) {
                return;
            }
            detach(contents);
            FrameLayout frame = new FrameLayout(contents.getContext());
            int pad = Math.round(8 * contents.getResources().getDisplayMetrics().density);
            frame.setPadding(pad, pad, pad, pad);
            frame.setBackgroundColor(Color.WHITE);
            frame.addView(contents);
            window = frame;
        }
        hideInfoWindow();
        detach(window);
        mInfoWindow = window;
        mInfoWindowMarker = marker;
        if (mView != null) {
            mView.addView(window, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void hideInfoWindow() {
        if (mInfoWindow != null) {
            detach(mInfoWindow);
        }
        mInfoWindow = null;
        mInfoWindowMarker = null;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The plain view of the map: a background colour, the info window, and the touch handling. */
    private final class MapTouchView extends FrameLayout {

        private final int mTouchSlop;
        private final float mDensity;
        private float mDownX;
        private float mDownY;
        private long mDownTime;
        private Marker mDownMarker;
        private Marker mDragged;
        private boolean mMoved;
        private boolean mLongPressed;

        MapTouchView(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mDensity = context.getResources().getDisplayMetrics().density;
        }

        private double degreesPerPixel() {
            return 360.0 / (256.0 * mDensity * Math.pow(2, mCamera.zoom));
        }

        private LatLng toLatLng(float x, float y) {
            double dpp = degreesPerPixel();
            return new LatLng(mCamera.target.latitude - (y - getHeight() / 2f) * dpp,
                    mCamera.target.longitude + (x - getWidth() / 2f) * dpp);
        }

        private float toX(LatLng point) {
            return (float) (getWidth() / 2f + (point.longitude - mCamera.target.longitude) / degreesPerPixel());
        }

        private float toY(LatLng point) {
            return (float) (getHeight() / 2f - (point.latitude - mCamera.target.latitude) / degreesPerPixel());
        }

        /** The visible marker nearest to (x, y) within the hit radius; the later added on a tie. */
        private Marker markerAt(float x, float y) {
            Marker found = null;
            double best = MARKER_HIT_RADIUS_DP * mDensity;
            for (int i = mMarkers.size() - 1; i >= 0; i--) {
                Marker marker = mMarkers.get(i);
                if (!marker.isVisible() || marker.getPosition() == null) {
                    continue;
                }
                double d = Math.hypot(toX(marker.getPosition()) - x, toY(marker.getPosition()) - y);
                if (d <= best && (found == null || d < best)) {
                    found = marker;
                    best = d;
                }
            }
            return found;
        }

        private void startDragIfDraggable() {
            mLongPressed = true;
            if (mDownMarker != null && mDownMarker.isDraggable() && mDownMarker.isVisible()
                    && mMarkers.contains(mDownMarker)) {
                mDragged = mDownMarker;
                if (mOnMarkerDragListener != null) {
                    mOnMarkerDragListener.onMarkerDragStart(mDragged);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            boolean held = event.getEventTime() - mDownTime >= ViewConfiguration.getLongPressTimeout();
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mDownTime = event.getEventTime();
                mDownMarker = markerAt(x, y);
                mDragged = null;
                mMoved = false;
                mLongPressed = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragged == null && !mMoved && !mLongPressed) {
                    if (held) {
                        startDragIfDraggable();
                    } else if (Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                        mMoved = true;
                    }
                }
                if (mDragged != null) {
                    mDragged.setPosition(toLatLng(x, y));
                    if (mOnMarkerDragListener != null) {
                        mOnMarkerDragListener.onMarkerDrag(mDragged);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragged == null && !mMoved && !mLongPressed && held) {
                    startDragIfDraggable();
                }
                if (mDragged != null) {
                    Marker dragged = mDragged;
                    mDragged = null;
                    dragged.setPosition(toLatLng(x, y));
                    if (mOnMarkerDragListener != null) {
                        mOnMarkerDragListener.onMarkerDragEnd(dragged);
                    }
                } else if (!mMoved && !mLongPressed) {
                    tap(x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragged != null) {
                    Marker dragged = mDragged;
                    mDragged = null;
                    if (mOnMarkerDragListener != null) {
                        mOnMarkerDragListener.onMarkerDragEnd(dragged);
                    }
                }
                return true;
            default:
                return true;
            }
        }

        private void tap(float x, float y) {
            Marker marker = markerAt(x, y);
            if (marker != null) {
                boolean handled = mOnMarkerClickListener != null
                        && mOnMarkerClickListener.onMarkerClick(marker);
                if (!handled) {
                    marker.showInfoWindow();
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCamera.zoom));
                }
                return;
            }
            hideInfoWindow();
            if (mOnMapClickListener != null) {
                mOnMapClickListener.onMapClick(toLatLng(x, y));
            }
        }

        /** Places the info window centred above its marker's point. */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (mInfoWindow != null && mInfoWindow.getParent() == this && mInfoWindowMarker != null
                    && mInfoWindowMarker.getPosition() != null) {
                int w = mInfoWindow.getMeasuredWidth();
                int h = mInfoWindow.getMeasuredHeight();
                int l = Math.round(toX(mInfoWindowMarker.getPosition()) - w / 2f);
                int t = Math.round(toY(mInfoWindowMarker.getPosition()) - h - MARKER_HIT_RADIUS_DP * mDensity);
                mInfoWindow.layout(l, t, l + w, t + h);
            }
        }
    }
}
