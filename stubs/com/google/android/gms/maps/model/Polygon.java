// A small stand-in for Google Play services' com.google.android.gms.maps.model.Polygon, written
// from its callers in this project. Like the library, it treats its outline as a closed ring:
// getPoints() returns a new java.util.ArrayList each call, ending with a repeat of the first point
// when the points given (by PolygonOptions or setPoints) do not already end with it.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private List<LatLng> mPoints;
    private boolean mVisible = true;

    public Polygon(PolygonOptions options) {
        mPoints = new ArrayList<LatLng>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        ArrayList<LatLng> ring = new ArrayList<LatLng>(mPoints);
        if (!ring.isEmpty() && !ring.get(0).equals(ring.get(ring.size() - 1))) {
            ring.add(ring.get(0));
        }
        return ring;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<LatLng>(points);
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
