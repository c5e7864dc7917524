// A small stand-in for Google Play services' com.google.android.gms.maps.model.Polyline, written
// from its callers in this project. It keeps its points and width; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> mPoints;
    private float mWidth = 10f;

    public Polyline(PolylineOptions options) {
        mPoints = new ArrayList<LatLng>(options.getPoints());
    }

    public void setWidth(float width) {
        mWidth = width;
    }
}
