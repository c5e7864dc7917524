// A small stand-in for Google Play services' com.google.android.gms.maps.model.Circle, written from
// its callers in this project. It keeps its centre, radius and visibility; it stays usable after
// the map was cleared.
package com.google.android.gms.maps.model;

public final class Circle {

    private LatLng mCenter;
    private double mRadius;
    private boolean mVisible = true;

    public Circle(CircleOptions options) {
        mCenter = options.getCenter();
        mRadius = options.getRadius();
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
    }

    public void setRadius(double radius) {
        mRadius = radius;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
