// A small stand-in for Google Play services' com.google.android.gms.maps.model.Marker, written from
// its callers in this project. The stand-in GoogleMap makes each Marker and hands the same object to
// its listeners; showInfoWindow() runs the map's info-window step given at construction.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String mId;
    private final Runnable mShowInfoWindow;
    private LatLng mPosition;
    private boolean mDraggable;
    private boolean mVisible = true;
    private String mTitle;
    private String mSnippet;

    public Marker(String id, MarkerOptions options, Runnable showInfoWindow) {
        mId = id;
        mShowInfoWindow = showInfoWindow;
        mPosition = options.getPosition();
        mDraggable = options.isDraggable();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public void showInfoWindow() {
        if (mShowInfoWindow != null) {
            mShowInfoWindow.run();
        }
    }
}
